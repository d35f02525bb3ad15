/*
 * Combines three largely separate jobs in one class: per-instance sprite animation playback, a
 * static sound engine with ten playback channels and 82 sound slots, and a static tile-map
 * renderer for up to three layers. Each instance advances curFrame in Update by the sprite's frame
 * times and draws that frame in Render. Snd_Play and Snd_Stop do not act at once; they push
 * seven-int commands into a ring queue per channel. Snd_Update, called once per game frame, pops
 * at most one command per idle channel, starts or stops players and steps volume, tempo and rate
 * fades. The tile-map code keeps a wrapping off-screen buffer, repaints only the tile rows and
 * columns that scroll into view, and records the repainted rectangles so frames can be stamped
 * back into the buffer.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import com.solsatra.android.wrapper.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.Arrays;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RateControl;
import javax.microedition.media.control.TempoControl;
import javax.microedition.media.control.VolumeControl;

/**
 * Instance fields drive one animated sprite; all sound and tile-map state is static and shared by
 * every instance.
 */
public final class GLLibPlayer implements Runnable {
    /**
     * Animation index in the sprite, or -1 when none is set; the getters and Render treat any
     * negative value as nothing to play.
     */
    protected int curAnim;
    /**
     * Milliseconds per sprite frame-time unit for the current animation; SetAnim resets it to
     * k_animBaseFrameTime.
     */
    private int curAnimFrameDuration;
    /**
     * Blend parameter passed to effect 12 or 18 in Render; -1 applies no blend.
     */
    private int curBlend;
    protected int curFlags;
    /**
     * Frame index inside the animation, kept in range by SetFrame's modulo and by the wrap in
     * Update.
     */
    protected int curFrame;
    /**
     * Scale percentage used by Render; -1 or 100 leaves scaling off.
     */
    private int curScale;
    /**
     * Milliseconds accumulated on the current frame; Update subtracts each consumed frame duration
     * from it.
     */
    private int curTime;
    /**
     * Passes still to play after the current one: 0 stops on the last frame, a negative value
     * repeats forever.
     */
    private int nbLoop;
    /**
     * Palette used while painting, or -1 to keep the sprite's current palette.
     */
    protected int palette;
    protected int posX;
    protected int posY;
    protected ASprite sprite;

    /**
     * Frame times stored in the sprite are multiplied by this to get milliseconds, so a frame time
     * of 2 lasts 132 ms.
     */
    private static int k_animBaseFrameTime = 66;
    /**
     * True once a finite animation has shown its last frame; SetAnim only restarts an animation
     * with the same id while this is set.
     */
    private boolean animIsOver;
    /**
     * Number of playback channels; every per-channel array is sized by it and Snd_Init hands it to
     * Manager.setMaxSounds.
     */
    private static final int k_snd_nbChannel = 10;
    /**
     * Fade time in milliseconds used to cut off a channel's sound when Snd_Play takes the channel
     * over.
     */
    private static final int k_snd_forceStopTime = 50;
    private static boolean s_isSoundEnabled = true;
    private static boolean s_snd_IgnoreSoundsOnInterrupt = false;
    /**
     * Guards Snd_Init so the sound tables are allocated only once.
     */
    private static boolean s_isSoundInited;
    /**
     * Player bound to each channel, or null when the channel holds none.
     */
    private static Player[] s_snd_Player;
    /**
     * Preloaded players per sound slot, built by Snd_LoadSound; Snd_GetFreePlayer lends one that
     * is not playing and Snd_FreeChannelExec leaves them open for reuse.
     */
    private static Player[][] s_snd_PlayerSlotMultiple;
    /**
     * Volume last requested by Snd_Play per channel; command 6 fades a paused channel back up to
     * it.
     */
    private static int[] s_snd_actualVolume;
    /**
     * Sound id reserved on a channel between Snd_Play and the moment Snd_Update starts it, or -1;
     * a reserved channel counts as playing so it is not handed out twice.
     */
    private static int[] s_snd_assignedSound;
    private static long s_snd_currentFadeTime;
    /**
     * Four ints per channel: fade type, target volume, fade time in ms and start volume;
     * Snd_FadeCommand fills them and Snd_FadeUpdate consumes them.
     */
    private static int[] s_snd_fade;
    /**
     * Frame time collected since the last fade step; Snd_FadeUpdate adds s_game_frameDT to it and
     * resets it.
     */
    private static int s_snd_fadeDeltaTime;
    /**
     * Set for one step when a channel's media position is inside the last step, so tempo targets
     * are re-applied after a start or loop.
     */
    private static boolean[] s_snd_fadeParamsNeedRefresh;
    /**
     * Same four-int layout as s_snd_fade, for playback rate.
     */
    private static int[] s_snd_fadeRate;
    /**
     * Four ints per channel for tempo: fade type, target tempo and tempo change per second.
     */
    private static int[] s_snd_fadeTempo;
    /**
     * Sound slot prepared or playing on each channel, or -1; Snd_Stop searches it to find the
     * channels to stop.
     */
    private static int[] s_snd_index;
    /**
     * While set, Snd_Update pops no commands for the channel, so queued commands wait until the
     * volume fade ends.
     */
    private static boolean[] s_snd_isFading;
    private static boolean[] s_snd_isFadingRate;
    private static boolean s_snd_isSoundEngineInitialized;
    /**
     * Set while a stop fade runs; pause, resume and rate commands are skipped and Snd_Play turns
     * the fade into a forced stop first.
     */
    private static boolean[] s_snd_isStoping;
    /**
     * Loop count last started per channel; any value other than 1 makes Snd_IsChannelPlaying
     * report the channel busy even when the player is not in the started state.
     */
    private static int[] s_snd_loop;
    /**
     * Master volume in percent, combined with a channel volume as master*volume/100 when a level
     * is set on a player.
     */
    private static int s_snd_masterVolume;
    private static int s_snd_maxNbSoundSlot;
    /**
     * Real time each channel last started a sound; Snd_Play prefers the oldest when it must take a
     * channel over.
     */
    private static long[] s_snd_playTime;
    private static int[] s_snd_priority;
    /**
     * Ring buffers of ten seven-int commands per channel, 700 ints in all; SndQueue_GetIndex maps
     * a channel and slot to the first int.
     */
    private static int[] s_snd_queue;
    /**
     * Slot of the oldest queued command on each channel.
     */
    private static int[] s_snd_queue_pointer;
    /**
     * Priority of the sound last queued per channel; a larger number is a weaker claim, which a
     * request with a smaller number may take over.
     */
    private static byte[] s_snd_queue_priority;
    private static int[] s_snd_queue_size;
    /**
     * Scratch buffer for SndQueue_Pop_Normal: seven command ints plus, at index 7, the queue size
     * before the pop.
     */
    private static int[] s_snd_requestBuffer;
    /**
     * Raw sound bytes per slot, kept only until the slot's preloaded players exist.
     */
    private static byte[][] s_snd_sndSlot;
    /**
     * Mime type code per slot, turned into a mime string by GLLib.GetMIME whenever a player is
     * created.
     */
    private static int[] s_snd_sndType;
    private static int[] s_snd_soundPoolCurrentRate;
    private static int[] s_snd_soundPoolFadeRateTime;
    private static int[] s_snd_soundPoolFinalRate;
    /**
     * Per pooled slot: a rate fade is running, stepped in Snd_Update from the start rate to the
     * final rate over the fade time.
     */
    private static boolean[] s_snd_soundPoolIsFading;
    private static Player[] s_snd_soundPoolPlayer;
    private static long[] s_snd_soundPoolStartFadeRate;
    private static int[] s_snd_soundPoolStartRate;
    /**
     * Per slot: when true the sound plays through s_snd_soundPoolPlayer instead of a channel, and
     * Snd_Play, Snd_Stop and Snd_Update take their pool branches.
     */
    private static boolean[] s_snd_soundPoolUsing;
    /**
     * Channel state: 0 free, 1 player prepared, 2 started, 3 paused by a type-5 fade.
     */
    private static int[] s_snd_state;
    private static long[] s_snd_startFadeRateTime;
    private static long[] s_snd_startFadeTime;
    private static int[] s_snd_volume;
    /**
     * Shared tile sizes: index 0 and 1 hold the screen width and height, 2 the tile width and 5
     * the tile height.
     */
    private static int[] s_TilesetInfo;
    /**
     * Twenty ints per layer: 0 and 1 must both be 1 to draw, 2 and 3 map size in tiles, 5 and 6
     * map size in pixels, 7 and 8 buffer size, 9 to 12 the buffered column and row range, 13 and
     * 14 camera, 15 flags, 16 and 17 a draw offset, 18 and 19 view size. A fill-mode layer uses 2
     * and 3 for cell size, 4 for colour and 5 and 6 for the buffer's world origin.
     */
    static int[][] s_TilesetLayerInfo;
    /**
     * Per layer: index 0 holds one tile id byte per cell, index 1 the optional per-cell flag
     * bytes.
     */
    private static byte[][][] s_TilesetLayerData;
    private static ASprite[] s_TilesetSprite;
    /**
     * Set by Tileset_Init; most tile methods return without effect until then.
     */
    private static boolean s_bTilesetPlayerInitialized = false;
    /**
     * Layer count that sizes every per-layer array.
     */
    private static int s_TilesetMaxLayerCount = 3;
    private static int s_TilesetEffectLayer = -1;
    private static int s_TilesetAlphaLayer = -1;
    private static int s_TilesetEffectType = 0;
    private static final int k_TilesetLayerCOUNT = 20;
    private static final int k_TilesetLayerAreaCount = 50;
    /**
     * Number of rectangles stored in s_TilesetLayerLastUpdatedArea during the current draw; one
     * counter for all layers, reset by Tileset_Draw on a layer with flag 128.
     */
    private static int s_TilesetLayerLastUpdatedAreaIndex;
    /**
     * Per-layer mask arrays stored by Tileset_SetSpriteMasks.
     */
    private static byte[][][] s_TilesetMasks;
    static Graphics[][] s_TilesetLayerGraphics;
    /**
     * Zoom in percent; any other value than 100 changes the drawn view size and enables effect 18
     * while tiles and frames are painted.
     */
    private static int s_TilesetZoom = 100;
    /**
     * Buffer rectangles repainted during the current draw: fifty slots of x, y, width and height
     * per layer.
     */
    private static int[][][] s_TilesetLayerLastUpdatedArea;
    /**
     * Per-layer buffer image; layers above 0 share layer 0's image and graphics.
     */
    static Image[][] s_TilesetLayerImage;

    public GLLibPlayer() {
        Reset();
    }

    /**
     * Position is stored before SetSprite, which clears the animation.
     */
    public GLLibPlayer(ASprite p_sprite, int p_x, int p_y) {
        Reset();
        this.posX = p_x;
        this.posY = p_y;
        SetSprite(p_sprite);
    }

    /**
     * Puts every field in its idle state: no animation, one pass, no palette, scale or blend
     * override, and animIsOver true so the next SetAnim always starts.
     */
    private void Reset() {
        this.posX = 0;
        this.posY = 0;
        this.curAnim = -1;
        this.curFrame = 0;
        this.sprite = null;
        this.curFlags = 0;
        this.curTime = 0;
        this.nbLoop = 1;
        this.palette = -1;
        this.animIsOver = true;
        this.curScale = -1;
        this.curBlend = -1;
    }

    /**
     * A sprite triggers SetAnim(-1, -1), which leaves curAnim -1; IsAnimOver then reports true
     * because curAnim is negative. A null sprite just clears curAnim so no getter dereferences it.
     */
    public final void SetSprite(ASprite p_sprite) {
        this.sprite = p_sprite;
        if (p_sprite != null) {
            SetAnim(-1, -1);
        } else {
            this.curAnim = -1;
        }
    }

    /**
     * Always restarts: forcing animation -1 first means the second call cannot be skipped, then
     * p_id starts with p_loops as the two-argument form takes it.
     */
    public final void SetAnim(int p_id, int p_loops, boolean p_priority) {
        SetAnim(-1, 1);
        SetAnim(p_id, p_loops);
    }

    /**
     * Restarts only when the previous animation finished or the id differs, so calling it every
     * frame with the same id keeps playback going. nbLoop becomes p_loops - 1: 1 plays once, 3
     * plays three passes, 0 gives -1 and loops until another SetAnim.
     */
    public final void SetAnim(int p_id, int p_loops) {
        if (this.animIsOver || p_id != this.curAnim) {
            this.curAnim = p_id;
            this.curAnimFrameDuration = k_animBaseFrameTime;
            SetFrame(0);
            this.nbLoop = p_loops - 1;
            this.animIsOver = false;
        }
    }

    /**
     * Returns -1 without change when no animation is set; otherwise wraps p_frame by the frame
     * count, so 7 with 5 frames gives 2, and restarts the frame timer.
     */
    public final int SetFrame(int p_frame) {
        if (this.curAnim < 0) {
            return -1;
        }
        this.curFrame = p_frame % GetNbFrame();
        this.curTime = 0;
        return this.curFrame;
    }

    /**
     * Maps the animation-local frame to the sprite's frame id, or -1 when there is no sprite or
     * animation.
     */
    public final int GetAnimFrame() {
        if (this.sprite == null || this.curAnim == -1) {
            return -1;
        }
        return this.sprite.GetAnimFrame(this.curAnim, this.curFrame);
    }

    public final int GetNbFrame() {
        if (this.curAnim >= 0) {
            return this.sprite.GetAFrames(this.curAnim);
        }
        return -1;
    }

    /**
     * Length of the current frame in ms: sprite frame time times curAnimFrameDuration, e.g. 3
     * times 66 is 198. Returns 0 without an animation, and Update never advances a zero-length
     * frame.
     */
    private int GetDuration() {
        if (this.curAnim < 0) {
            return 0;
        }
        return this.sprite.GetAFrameTime(this.curAnim, this.curFrame) * this.curAnimFrameDuration;
    }

    /**
     * No animation counts as over; an endlessly looping one, with nbLoop negative, never does.
     */
    public final boolean IsAnimOver() {
        return this.curAnim < 0 ? true : this.nbLoop < 0 ? false : this.animIsOver;
    }

    /**
     * Paints the current frame at posX, posY on GLLib.g. A scale other than -1 and 100 enables
     * effect 18 with that scale and the blend in its parameters, unless effect 18 is already on;
     * otherwise a blend enables effect 12 when it is off. Effects this call turned on are cleared
     * afterwards through the s_PFX_type mask so later draws are unaffected.
     */
    public final void Render() {
        if (this.curAnim >= 0) {
            boolean set_scale = false;
            if (this.curScale == -1 || this.curScale == 100 || GLLib.PFX_IsEffectEnabled(18)) {
                if (this.curBlend != -1 && !GLLib.PFX_IsEffectEnabled(12)) {
                    GLLib.PFX_EnableEffect(12, false);
                    GLLib.s_PFX_params[12][1] = this.curBlend;
                    set_scale = true;
                }
            } else {
                GLLib.PFX_EnableEffect(18, false);
                GLLib.PFX_FreeRotateScale_SetScale(this.curScale);
                if (this.curBlend != -1) {
                    GLLib.s_PFX_params[18][2] = this.curBlend;
                }
                set_scale = true;
            }
            // The palette is swapped in only for this paint and the sprite's previous palette
            // restored, so other users of the sprite keep theirs.
            if (this.palette != -1) {
                int old_pal = this.sprite.GetCurrentPalette();
                this.sprite.SetCurrentPalette(this.palette);
                this.sprite.PaintAFrame(GLLib.g, this.curAnim, this.curFrame, this.posX, this.posY, 0);
                this.sprite.SetCurrentPalette(old_pal);
            } else {
                this.sprite.PaintAFrame(GLLib.g, this.curAnim, this.curFrame, this.posX, this.posY, 0);
            }
            if (set_scale) {
                GLLib.s_PFX_type &= ~0xcd7e0;
            }
        }
    }

    /**
     * Spends the accumulated time first and only then adds p_dt, so an advance earned by this
     * call's time shows on the next call. With 132 ms frames, curTime 140 advances one frame and
     * leaves 8; 300 advances two and leaves 36. At the last frame it stops when nbLoop is 0,
     * otherwise decrements a positive nbLoop and wraps to frame 0.
     */
    public final void Update(int p_dt) {
        if (!this.animIsOver && this.curAnim >= 0) {
            int duration = GetDuration();
            if (duration != 0) {
                while (this.curTime >= duration) {
                    this.curTime -= duration;
                    if (this.curFrame < this.sprite.GetAFrames(this.curAnim) - 1) {
                        this.curFrame++;
                    } else if (this.nbLoop == 0) {
                        this.animIsOver = true;
                        break;
                    } else {
                        if (this.nbLoop > 0) {
                            this.nbLoop--;
                        }
                        this.curFrame = 0;
                    }
                    // A frame of zero length ends the catch-up loop so it cannot spin forever.
                    duration = GetDuration();
                    if (duration == 0) {
                        break;
                    }
                }
                this.curTime += p_dt;
            }
        }
    }

    /**
     * Returns a preloaded player of slot s_id that no channel is using. A channel still holding
     * the candidate but finished is freed on the spot so the player can be lent again; a candidate
     * in the started state 400 is rejected. Returns null when the slot has no preloaded players or
     * all are busy; exceptions from a channel check are ignored.
     */
    private static final Player Snd_GetFreePlayer(int s_id) {
        if (s_snd_PlayerSlotMultiple[s_id] == null) {
            return null;
        }
        Player[] players = s_snd_PlayerSlotMultiple[s_id];
        for (Player player : players) {
            boolean correct = true;
            for (int i = 0; i < s_snd_Player.length; i++) {
                try {
                    if (s_snd_Player[i] == player) {
                        if (Snd_IsChannelPlaying(i, true)) {
                            correct = false;
                        } else {
                            Snd_FreeChannelExec(i);
                        }
                    } else if (player.getState() == Player.STARTED) {
                        correct = false;
                    }
                } catch (Exception e) {
                }
            }
            if (correct) {
                return player;
            }
        }
        return null;
    }

    /**
     * Wraps a slot index into 0..9, the queue length per channel: 11 becomes 1, -1 becomes 9.
     */
    private static final int SndQueue_NormalizeIndex(int index) {
        while (index >= 10) {
            index -= 10;
        }
        while (index < 0) {
            index += 10;
        }
        return index;
    }

    /**
     * Offset of a command's first int: 70 ints per channel and 7 per command, so channel 2 slot 1
     * starts at 147.
     */
    private static final int SndQueue_GetIndex(int channel, int index) {
        return (channel * 10 * 7) + (index * 7);
    }

    /**
     * Appends a command after the newest one. A command with the same code already queued on the
     * channel drops the new one, so repeated play or stop requests collapse to the first. Slots
     * are filled positionally: Snd_Play passes priority, volume and loop into slots 2 to 4, and
     * Snd_Update reads them back in that order. Does nothing before Snd_Init.
     */
    private static void SndQueue_Push_Normal(int channel, int cmd, int s_id, int volume, int loop, int pitchRateFactor, int rate, int fadeTime) {
        if (s_snd_isSoundEngineInitialized) {
            int pointer = s_snd_queue_pointer[channel];
            int size = s_snd_queue_size[channel];
            // The free slot follows the newest command: pointer 8 with size 3 wraps to slot 1.
            int index = SndQueue_NormalizeIndex(pointer + size);
            // Walks back from the newest queued command over all queued ones.
            for (int i = 0; i < size; i++) {
                if (s_snd_queue[SndQueue_GetIndex(channel, SndQueue_NormalizeIndex((index - i) - 1))] == cmd) {
                    return;
                }
            }
            int base_index = SndQueue_GetIndex(channel, index);
            s_snd_queue[base_index + 0] = cmd;
            s_snd_queue[base_index + 1] = s_id;
            s_snd_queue[base_index + 2] = volume;
            s_snd_queue[base_index + 3] = loop;
            s_snd_queue[base_index + 4] = pitchRateFactor;
            s_snd_queue[base_index + 5] = rate;
            s_snd_queue[base_index + 6] = fadeTime;
            s_snd_queue_size[channel]++;
        }
    }

    private static void SndQueue_Push(int channel, int cmd, int s_id, int volume, int loop, int pitchRateFactor, int rate, int fadeTime) {
        SndQueue_Push_Normal(channel, cmd, s_id, volume, loop, pitchRateFactor, rate, fadeTime);
    }

    /**
     * Short form for stop and fade commands, where only the sound id and fade time matter and the
     * other fields are -1.
     */
    private static final void SndQueue_Push(int channel, int cmd, int s_id, int fadeTime) {
        SndQueue_Push(channel, cmd, s_id, -1, -1, -1, -1, fadeTime);
    }

    /**
     * Stores the size before popping in dest[7] so the caller can tell whether dest[0..6] hold a
     * new command; an empty queue leaves dest[0..6] as they were.
     */
    private static void SndQueue_Pop_Normal(int channel, int[] dest) {
        dest[7] = s_snd_queue_size[channel];
        if (s_snd_queue_size[channel] > 0) {
            System.arraycopy(s_snd_queue, SndQueue_GetIndex(channel, s_snd_queue_pointer[channel]), dest, 0, 7);
            s_snd_queue_pointer[channel] = SndQueue_NormalizeIndex(s_snd_queue_pointer[channel] + 1);
            s_snd_queue_size[channel]--;
        }
    }

    /**
     * Allocates all sound tables once; later calls return at once. Fade arrays get four ints per
     * channel, the queue 700 ints and the slot tables 82 entries. Every channel starts with no
     * sound index, an empty queue, loop 1 and no reserved sound, and the master volume at 100.
     */
    static void Snd_Init(int p_channelToForce) throws Exception {
        if (!s_isSoundInited) {
            int i;
            s_snd_Player = new Player[k_snd_nbChannel];
            s_snd_PlayerSlotMultiple = new Player[82][];
            s_snd_actualVolume = new int[k_snd_nbChannel];
            s_snd_index = new int[k_snd_nbChannel];
            s_snd_priority = new int[k_snd_nbChannel];
            s_snd_state = new int[k_snd_nbChannel];
            s_snd_volume = new int[k_snd_nbChannel];
            s_snd_loop = new int[k_snd_nbChannel];
            GLLib.Mem_FillArray(s_snd_loop, 1);
            s_snd_queue = new int[((k_snd_nbChannel * 10) * 7)];
            s_snd_queue_pointer = new int[k_snd_nbChannel];
            s_snd_queue_size = new int[k_snd_nbChannel];
            s_snd_queue_priority = new byte[k_snd_nbChannel];
            s_snd_requestBuffer = new int[8];
            s_snd_fade = new int[(k_snd_nbChannel << 2)];
            s_snd_fadeTempo = new int[(k_snd_nbChannel << 2)];
            s_snd_fadeRate = new int[(k_snd_nbChannel << 2)];
            s_snd_fadeParamsNeedRefresh = new boolean[k_snd_nbChannel];
            s_snd_isFading = new boolean[k_snd_nbChannel];
            s_snd_isFadingRate = new boolean[k_snd_nbChannel];
            s_snd_startFadeTime = new long[k_snd_nbChannel];
            s_snd_startFadeRateTime = new long[k_snd_nbChannel];
            s_snd_isStoping = new boolean[k_snd_nbChannel];
            s_snd_assignedSound = new int[k_snd_nbChannel];
            s_snd_soundPoolUsing = new boolean[82];
            s_snd_soundPoolCurrentRate = new int[82];
            s_snd_soundPoolStartRate = new int[82];
            s_snd_soundPoolFinalRate = new int[82];
            s_snd_soundPoolFadeRateTime = new int[82];
            s_snd_soundPoolStartFadeRate = new long[82];
            s_snd_soundPoolIsFading = new boolean[82];
            s_snd_soundPoolPlayer = new Player[82];
            Manager.setMaxSounds(k_snd_nbChannel);
            GLLib.Mem_FillArray(s_snd_assignedSound, -1);
            for (i = 0; i < k_snd_nbChannel; i++) {
                s_snd_fade[i << 2] = 0;
                s_snd_fadeTempo[i << 2] = 0;
                s_snd_fadeParamsNeedRefresh[i] = false;
            }
            s_snd_fadeDeltaTime = 0;
            for (i = 0; i < k_snd_nbChannel; i++) {
                s_snd_index[i] = -1;
                s_snd_queue_pointer[i] = 0;
                s_snd_queue_size[i] = 0;
            }
            s_snd_maxNbSoundSlot = 82;
            s_snd_sndSlot = new byte[82][];
            s_snd_sndType = new int[s_snd_maxNbSoundSlot];
            s_snd_playTime = new long[k_snd_nbChannel];
            s_snd_masterVolume = 100;
            s_snd_isSoundEngineInitialized = true;
            s_isSoundInited = true;
        }
    }

    /**
     * Reads slot s_id from the pack and creates count players, each realized and prefetched so
     * they are ready to start. After the last one the raw bytes are dropped and Snd_IsLoaded
     * relies on the player array; with count 0 the bytes stay and Snd_PrepareExec builds a player
     * from them when needed. Player creation errors propagate to the caller.
     */
    static void Snd_LoadSound(String packName, int s_id, boolean force, int count) throws Exception {
        if (s_snd_isSoundEngineInitialized && s_id >= 0) {
            GLLib.Pack_Open(packName);
            byte[] data = GLLib.Pack_ReadData(s_id);
            int mimeType = GLLib.s_pack_lastDataReadMimeType;
            if (s_snd_isSoundEngineInitialized && data != null && data.length > 0) {
                s_snd_sndSlot[s_id] = data;
                s_snd_sndType[s_id] = mimeType;
                s_snd_PlayerSlotMultiple[s_id] = new Player[count];
                for (int k = 0; k < count; k++) {
                    s_snd_PlayerSlotMultiple[s_id][k] = Manager.createPlayer(new ByteArrayInputStream(s_snd_sndSlot[s_id]), GLLib.GetMIME(s_snd_sndType[s_id]));
                    s_snd_PlayerSlotMultiple[s_id][k].realize();
                    s_snd_PlayerSlotMultiple[s_id][k].prefetch();
                    if (k == count - 1) {
                        s_snd_sndSlot[s_id] = null;
                    }
                }
            }
        }
    }

    /**
     * A slot counts as loaded when raw bytes are kept or its first preloaded player exists;
     * out-of-range ids and an engine before Snd_Init report false.
     */
    static boolean Snd_IsLoaded(int s_id) {
        if (s_snd_sndSlot != null && s_id < s_snd_sndSlot.length && s_snd_sndSlot[s_id] != null) {
            return true;
        }
        if (s_snd_PlayerSlotMultiple == null || s_id >= s_snd_PlayerSlotMultiple.length || s_snd_PlayerSlotMultiple[s_id] == null || s_snd_PlayerSlotMultiple[s_id][0] == null) {
            return false;
        }
        return true;
    }

    /**
     * Public entry for Snd_Play with rewind false and parent 0.
     */
    static int Snd_Play(int s_id, int loop, int volume, int priority) {
        return Snd_Play(s_id, loop, volume, priority, false, 0);
    }

    /**
     * Pooled sounds start at once on their pool player and return -1. Other sounds get a free
     * channel, or take over a busy one, and are queued as command 2 for Snd_Update to start; the
     * channel is returned, or -1 when none can be had or sound is off. Loop 0 means endless,
     * mapped to setLoopCount(-1); the pool gets priority as 15 - priority.
     */
    private static int Snd_Play(int s_id, int loop, int volume, int priority, boolean rewind, int parent) {
        if (!s_snd_isSoundEngineInitialized || !s_isSoundEnabled) {
            return -1;
        }
        Manager.useSoundPool(s_snd_soundPoolUsing[s_id]);
        int s;
        if (s_snd_soundPoolUsing[s_id]) {
            s = -1;
            if (loop == 0) {
                s_snd_soundPoolPlayer[s_id].setLoopCount(-1);
            } else {
                s_snd_soundPoolPlayer[s_id].setLoopCount(loop);
            }
            int rateFactor = 100000;
            // A pending pooled rate fade is dropped and its final rate becomes the start rate.
            if (s_snd_soundPoolIsFading[s_id]) {
                rateFactor = s_snd_soundPoolFinalRate[s_id];
                s_snd_soundPoolStartRate[s_id] = 0;
                s_snd_soundPoolFinalRate[s_id] = 0;
                s_snd_soundPoolFadeRateTime[s_id] = 0;
                s_snd_soundPoolStartFadeRate[s_id] = 0;
                s_snd_soundPoolIsFading[s_id] = false;
            }
            try {
                s_snd_soundPoolPlayer[s_id].start(volume, 15 - priority, rateFactor);
            } catch (Exception e) {
            }
        } else {
            s = Snd_GetFreeChannel();
            if (s == -1) {
                // no free channel: pick a busy one to take over
                int bestPriorityForSnd = priority;
                // Picks the channel whose queued priority number is highest and above the request;
                // among equal numbers above the request the one started earliest wins. Example:
                // request 2, channels 1 and 2 both hold 3 and started at 500 and 200: channel 1 is
                // taken first, then channel 2 replaces it for its earlier start.
                for (int c = 0; c < k_snd_nbChannel; c++) {
                    int channelPriority = s_snd_queue_priority[c];
                    if (bestPriorityForSnd < channelPriority) {
                        s = c;
                        bestPriorityForSnd = channelPriority;
                    } else if (bestPriorityForSnd == channelPriority && bestPriorityForSnd > priority && (s == -1 || (c != -1 && s_snd_playTime[s] > s_snd_playTime[c]))) {
                        s = c;
                    }
                }
                if (s == -1) {
                    return -1;
                }
            }
            // The reservation makes Snd_IsChannelPlaying treat the channel as busy until
            // Snd_Update starts the sound.
            s_snd_assignedSound[s] = s_id;
            if (s_id < 0) {
                s = -1;
            } else {
                s_snd_queue_priority[s] = (byte) priority;
                s_snd_isFading[s] = false;
                // A sound still started and not already stopping gets a queued forced stop ahead
                // of the new play command. A channel already fading out gets a type-4 fade whose
                // target equals its current volume, so the next fade step completes at once and
                // frees the channel.
                if (!(s_snd_Player[s] == null || s_snd_Player[s].getState() != Player.STARTED || s_snd_isStoping[s])) {
                    SndQueue_Push(s, 4, -1, k_snd_forceStopTime);
                }
                if (s_snd_isStoping[s]) {
                    try {
                        Snd_FadeCommand(4, s, Snd_GetChannelVolume(s), k_snd_forceStopTime);
                    } catch (Exception e2) {
                    }
                }
                SndQueue_Push(s, 2, s_id, priority, volume, loop, -1, 0);
                // Remembered so a later resume command fades back to this volume.
                s_snd_actualVolume[s] = volume;
            }
        }
        return s;
    }

    /**
     * First channel with an empty queue that is not playing; with verifyStop false a channel in
     * its stop fade counts as idle.
     */
    private static final int Snd_GetFreeChannel() {
        for (int c = 0; c < k_snd_nbChannel; c++) {
            try {
                if (s_snd_queue_size[c] == 0 && !Snd_IsChannelPlaying(c, false)) {
                    return c;
                }
            } catch (Exception e) {
            }
        }
        return -1;
    }

    /**
     * Pooled sounds stop at once. Otherwise every channel whose s_snd_index is s_id gets command
     * 3, a fade to silence over fadeTime ms, and its volume fade flag is cleared so Snd_Update can
     * pop the stop. A channel only reserved, not yet prepared, has index -1 and is not matched.
     */
    static final void Snd_Stop(int s_id, int fadeTime) {
        if (!s_snd_isSoundEngineInitialized) {
            return;
        }
        if (s_snd_soundPoolUsing[s_id]) {
            try {
                s_snd_soundPoolPlayer[s_id].stop();
                return;
            } catch (Exception e) {
                return;
            }
        }
        for (int c = 0; c < k_snd_nbChannel; c++) {
            if (s_snd_index[c] == s_id) {
                s_snd_isFading[c] = false;
                SndQueue_Push(c, 3, -1, fadeTime);
            }
        }
    }

    /**
     * Frees the channel, then binds a preloaded player of s_id, falling back to a new player from
     * the raw bytes when they are still kept. When neither exists the channel stays at state 0 and
     * index -1, which the play branch of Snd_Update checks before starting.
     */
    private static void Snd_PrepareExec(int channel, int s_id) throws Exception {
        Snd_FreeChannelExec(channel);
        s_snd_Player[channel] = Snd_GetFreePlayer(s_id);
        if (s_snd_Player[channel] == null) {
            if (s_snd_sndSlot[s_id] != null) {
                Manager.useSoundPool(s_snd_soundPoolUsing[s_id]);
                s_snd_Player[channel] = Manager.createPlayer(new ByteArrayInputStream(s_snd_sndSlot[s_id]), GLLib.GetMIME(s_snd_sndType[s_id]));
            } else {
                return;
            }
        }
        if (s_snd_Player[channel] != null) {
            s_snd_state[channel] = 1;
            s_snd_index[channel] = s_id;
        }
    }

    /**
     * Sets the master volume and reapplies each channel's stored volume so the new master takes
     * effect; volume 0 turns sound off (Snd_Play and Snd_Update do nothing).
     */
    static void Snd_SetMasterVolume(int volume) throws Exception {
        if (s_snd_isSoundEngineInitialized) {
            s_snd_masterVolume = volume;
            s_isSoundEnabled = volume > 0;
            int c = 0;
            while (c < k_snd_nbChannel) {
                try {
                    Snd_SetChannelVolume(c, s_snd_volume[c]);
                    c++;
                } catch (Exception e) {
                    return;
                }
            }
        }
    }

    /**
     * Reads the player level and divides out the master volume: level 70 with master 100 gives 70,
     * with master 50 gives 140. Returns 0 when the player or control is missing or any step fails.
     */
    private static int Snd_GetChannelVolume(int channel) {
        int volume = 0;
        if (s_snd_isSoundEngineInitialized) {
            try {
                volume = ((((VolumeControl) s_snd_Player[channel].getControl("VolumeControl")).getLevel() * 100) * 100) / (s_snd_masterVolume * 100);
            } catch (Exception e) {
            }
        }
        return volume;
    }

    /**
     * First channel that has s_id reserved, or prepared and still playing, stopping channels
     * included; -1 otherwise.
     */
    private static int Snd_GetSoundChannel(int s_id) {
        for (int c = 0; c < k_snd_nbChannel; c++) {
            try {
                if (s_snd_assignedSound[c] == s_id) {
                    return c;
                }
                if (s_snd_index[c] == s_id && Snd_IsChannelPlaying(c, true)) {
                    return c;
                }
            } catch (Exception e) {
            }
        }
        return -1;
    }

    /**
     * Sets the player level to master*volume/100 and stores the unscaled volume for
     * Snd_SetMasterVolume; does nothing when the channel has no player.
     */
    private static void Snd_SetChannelVolume(int channel, int volume) {
        if (!s_snd_isSoundEngineInitialized || s_snd_Player[channel] == null) {
            return;
        }
        try {
            if (s_snd_Player[channel] != null) {
                ((VolumeControl) s_snd_Player[channel].getControl("VolumeControl")).setLevel((s_snd_masterVolume * volume) * 100 / 10000);
                s_snd_volume[channel] = volume;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Call once per frame. First steps pooled rate fades by linear interpolation over real time.
     * Then, for each channel, it releases a player that has finished, pops one command when no
     * volume fade or stop is running, executes it, and steps the channel's fades. Exceptions
     * inside a command are swallowed so one channel cannot halt the others.
     */
    static void Snd_Update() {
        if (s_snd_isSoundEngineInitialized && s_isSoundEnabled) {
            int s;
            for (s = 0; s < s_snd_maxNbSoundSlot; s++) {
                if (s_snd_soundPoolIsFading[s]) {
                    boolean isFadeUp;
                    // isFadeUp is true when the start rate is not below the final rate, and both
                    // the clamp and the finish test use it.
                    if (s_snd_soundPoolStartRate[s] < s_snd_soundPoolFinalRate[s]) {
                        isFadeUp = false;
                    } else {
                        isFadeUp = true;
                    }
                    int targetVal = s_snd_soundPoolFinalRate[s];
                    int startVal = s_snd_soundPoolStartRate[s];
                    s_snd_currentFadeTime = GLLib.GetRealTime();
                    int value;
                    if (s_snd_soundPoolFadeRateTime[s] == 0) {
                        value = s_snd_soundPoolFinalRate[s];
                    } else {
                        // Linear interpolation: start 100000, final 50000, 1000 ms fade and 400 ms
                        // elapsed gives 80000.
                        value = (int) (((long) startVal) + ((((long) (targetVal - startVal)) * (s_snd_currentFadeTime - s_snd_soundPoolStartFadeRate[s])) / ((long) s_snd_soundPoolFadeRateTime[s])));
                    }
                    if ((isFadeUp && value < targetVal) || (!isFadeUp && value > targetVal)) {
                        value = targetVal;
                    }
                    s_snd_soundPoolCurrentRate[s] = ((RateControl) s_snd_soundPoolPlayer[s].getControl("RateControl")).setRate(value);
                    // Once the clamped rate reaches the final rate all pool fade fields are
                    // cleared.
                    if ((isFadeUp && value <= targetVal) || (!isFadeUp && value >= targetVal)) {
                        s_snd_soundPoolStartRate[s] = 0;
                        s_snd_soundPoolFinalRate[s] = 0;
                        s_snd_soundPoolFadeRateTime[s] = 0;
                        s_snd_soundPoolStartFadeRate[s] = 0;
                        s_snd_soundPoolIsFading[s] = false;
                    }
                }
            }
            for (s = 0; s < k_snd_nbChannel; s++) {
                try {
                    // A channel whose player finished is released so Snd_GetFreeChannel can hand
                    // it out again.
                    if (s_snd_Player[s] != null && !Snd_IsChannelPlaying(s, true)) {
                        Snd_FreeChannelExec(s);
                    }
                } catch (Exception e) {
                }
                // Commands wait while a volume fade or stop fade runs on the channel.
                if (!(s_snd_isFading[s] || s_snd_isStoping[s] || GLLib.GetRealTime() - s_snd_playTime[s] <= 0)) {
                    SndQueue_Pop_Normal(s, s_snd_requestBuffer);
                    if (s_snd_requestBuffer[7] > 0) {
                        try {
                            switch (s_snd_requestBuffer[0]) {
                                case 0:
                                    Snd_PrepareExec(s, s_snd_requestBuffer[1]);
                                    break;
                                case 1:
                                    Snd_FreeChannelExec(s);
                                    break;
                                // With fade time 0 the volume is applied at once; otherwise the
                                // sound starts silent and a type-2 fade raises it to the requested
                                // volume. While the game is paused the reservation is dropped and
                                // nothing starts.
                                case 2: {
                                    Snd_FreeChannelExec(s);
                                    int volume = 0;
                                    if (s_snd_requestBuffer[6] == 0) {
                                        volume = s_snd_requestBuffer[3];
                                    }
                                    int s_id = s_snd_requestBuffer[1];
                                    int priority = s_snd_requestBuffer[2];
                                    int loop = s_snd_requestBuffer[4];
                                    if (GLLib.s_game_isPaused) {
                                        s_snd_assignedSound[s] = -1;
                                    } else {
                                        Snd_PrepareExec(s, s_id);
                                        if (!GLLib.s_game_isPaused) {
                                            if (s_snd_state[s] == 1 && s_snd_Player[s] != null) {
                                                // Loop 0 means endless, mapped to setLoopCount(-1);
                                                // the position is rewound because a preloaded player
                                                // may have been played before.
                                                if (loop == 0) {
                                                    s_snd_Player[s].setLoopCount(-1);
                                                } else {
                                                    s_snd_Player[s].setLoopCount(loop);
                                                }
                                                ((VolumeControl) s_snd_Player[s].getControl("VolumeControl")).setLevel((s_snd_masterVolume * volume) * 100 / 10000);
                                                s_snd_Player[s].setMediaTime(0);
                                                s_snd_Player[s].start();
                                                // Clearing the reservation hands tracking over to
                                                // s_snd_index and the player's started state.
                                                s_snd_assignedSound[s] = -1;
                                                s_snd_state[s] = 2;
                                                s_snd_volume[s] = volume;
                                                s_snd_loop[s] = loop;
                                                s_snd_priority[s] = priority;
                                                s_snd_index[s] = s_id;
                                                s_snd_playTime[s] = GLLib.GetRealTime();
                                            } else {
                                                s_snd_assignedSound[s] = -1;
                                            }
                                        }
                                    }
                                    if (volume == 0 && s_snd_requestBuffer[6] != 0) {
                                        Snd_FadeCommand(2, s, s_snd_requestBuffer[3], s_snd_requestBuffer[6]);
                                    }
                                    break;
                                }
                                // Stop (3) and forced stop (4) both fade to 0 over the command's
                                // fade time; the stopping flag blocks further commands until
                                // Snd_FadeUpdate frees the channel.
                                case 3:
                                    Snd_FadeCommand(3, s, 0, s_snd_requestBuffer[6]);
                                    s_snd_isStoping[s] = true;
                                    break;
                                case 4:
                                    Snd_FadeCommand(4, s, 0, s_snd_requestBuffer[6]);
                                    s_snd_isStoping[s] = true;
                                    break;
                                // Pause: fades to 0 and then stops the player, leaving state 3 for
                                // a later resume; skipped while the channel is stopping.
                                case 5:
                                    if (!s_snd_isStoping[s]) {
                                        Snd_FadeCommand(5, s, 0, s_snd_requestBuffer[6]);
                                        break;
                                    }
                                    break;
                                // Resume: a type-7 fade restarts a paused player and fades back to
                                // the volume last requested by Snd_Play.
                                case 6:
                                    if (!s_snd_isStoping[s]) {
                                        Snd_FadeCommand(7, s, s_snd_actualVolume[s], s_snd_requestBuffer[6]);
                                        break;
                                    }
                                    break;
                                // Sets the playback rate directly when the player offers a
                                // RateControl.
                                case 7:
                                    if (!s_snd_isStoping[s]) {
                                        int rate = s_snd_requestBuffer[5];
                                        RateControl rc = null;
                                        if (s_snd_Player[s] != null) {
                                            rc = (RateControl) s_snd_Player[s].getControl("RateControl");
                                        }
                                        if (rc != null) {
                                            rc.setRate(rate);
                                            break;
                                        }
                                    }
                                    break;
                            }
                        } catch (Exception e2) {
                        }
                    }
                }
                // Fades are stepped on every channel, whether or not a command was popped.
                Snd_FadeUpdate(s);
            }
        }
    }

    @Override
    public final void run() {
    }

    /**
     * A channel is busy when it has a reservation, a player in the started state 400, or a loop
     * count other than 1. With verifyStop false a channel in its stop fade reads as idle; with
     * true it stays busy until the fade frees it.
     */
    private static boolean Snd_IsChannelPlaying(int channel, boolean verifyStop) throws Exception {
        if (!s_snd_isSoundEngineInitialized || channel >= k_snd_nbChannel || (s_snd_Player[channel] == null && s_snd_assignedSound[channel] == -1)) {
            return false;
        }
        return (s_snd_Player[channel] == null || s_snd_Player[channel].getState() == Player.STARTED || s_snd_assignedSound[channel] != -1 || s_snd_loop[channel] != 1) && (!s_snd_isStoping[channel] || verifyStop);
    }

    protected static boolean Snd_IsPlaying(int s_id) {
        return s_snd_isSoundEngineInitialized && Snd_GetSoundChannel(s_id) != -1;
    }

    /**
     * Stops the player and closes it only when it is not one of the slot's preloaded players,
     * which stay open for reuse. State and index are reset even without a player.
     */
    private static void Snd_FreeChannelExec(int channel) throws Exception {
        if (s_snd_isSoundEngineInitialized) {
            if (s_snd_Player[channel] != null) {
                s_snd_Player[channel].stop();
                int index = s_snd_index[channel];
                if (index < 0 || s_snd_PlayerSlotMultiple[index] == null || !Arrays.asList(s_snd_PlayerSlotMultiple[index]).contains(s_snd_Player[channel])) {
                    s_snd_Player[channel].close();
                }
                s_snd_Player[channel] = null;
            }
            s_snd_state[channel] = 0;
            s_snd_index[channel] = -1;
        }
    }

    /**
     * Media position of the channel found by Snd_GetSoundChannel for s_id, or -1 when none or on
     * failure.
     */
    private static long Snd_MediaTimeGet(int s_id) {
        long result = -1;
        if (s_snd_isSoundEngineInitialized) {
            int channel = Snd_GetSoundChannel(s_id);
            if (channel != -1) {
                try {
                    result = s_snd_Player[channel].getMediaTime();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Tempo of the channel playing s_id, or -1 when there is none, no TempoControl or a failure.
     */
    private static int Snd_TempoGet(int s_id) throws Exception {
        if (!s_snd_isSoundEngineInitialized) {
            return -1;
        }
        int channel = Snd_GetSoundChannel(s_id);
        if (channel == -1) {
            return -1;
        }
        try {
            TempoControl tc = (TempoControl) s_snd_Player[channel].getControl("TempoControl");
            if (tc != null) {
                return tc.getTempo();
            }
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Returns true only when the player exposes a TempoControl; a failing lookup or call
     * propagates to the caller.
     */
    private static boolean Snd_TempoSet(int s_id, int tempo) throws Exception {
        if (!s_snd_isSoundEngineInitialized) {
            return false;
        }
        int channel = Snd_GetSoundChannel(s_id);
        if (channel == -1) {
            return false;
        }
        TempoControl tc = (TempoControl) s_snd_Player[channel].getControl("TempoControl");
        if (tc != null) {
            tc.setTempo(tempo);
            return true;
        }
        return false;
    }

    /**
     * Rate of a channel's player, or -1 for channel -1, a missing control or a failure.
     */
    private static int Snd_RateChannelGet(int channel) {
        int result = -1;
        if (!s_snd_isSoundEngineInitialized || channel == -1) {
            return -1;
        }
        try {
            RateControl rc = (RateControl) s_snd_Player[channel].getControl("RateControl");
            if (rc != null) {
                return rc.getRate();
            }
            return result;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Starts a volume fade of fadeType toward volume over fadeTime ms, taking the current volume
     * and real time as the start. isFading then blocks command processing; Snd_FadeUpdate resets
     * the fade with type 0 on completion and clears the flag itself.
     */
    private static void Snd_FadeCommand(int fadeType, int channel, int volume, int fadeTime) {
        int index = channel << 2;
        s_snd_fade[index] = fadeType;
        s_snd_fade[index + 1] = volume;
        s_snd_fade[index + 2] = fadeTime;
        s_snd_fade[index + 3] = Snd_GetChannelVolume(channel);
        s_snd_startFadeTime[channel] = GLLib.GetRealTime();
        s_snd_isFading[channel] = true;
    }

    /**
     * Only the type is stored; for any type other than 1 the target tempo and change rate are
     * zeroed, while type 1 keeps the target for later re-application.
     */
    private static void Snd_FadeTempoCommand(int fade, int channel, int tempo, int fadeTime) {
        int index = channel << 2;
        s_snd_fadeTempo[index] = fade;
        if (fade != 1) {
            s_snd_fadeTempo[index + 1] = 0;
            s_snd_fadeTempo[index + 2] = 0;
        }
    }

    /**
     * Steps one channel's volume, tempo and rate fades; types 0 and 1 mean no active fade. Volume
     * is interpolated linearly over real time and clamped to the target, and when the target is
     * reached the fade's completion action runs and the fade resets to type 0.
     */
    private static void Snd_FadeUpdate(int channel) {
        int refreshSpeed = 1000;
        s_snd_fadeDeltaTime += GLLib.s_game_frameDT;
        if (s_snd_fadeDeltaTime >= 0) {
            // The collected frame time is the step size used by the tempo fade and by the refresh
            // test below.
            int dt = s_snd_fadeDeltaTime;
            s_snd_fadeDeltaTime = 0;
            long mediaTime = Snd_MediaTimeGet(channel);
            // Player media time is in microseconds, so dt ms times 1000 compares like with like; a
            // position inside the last step means the sound just started or looped.
            if (mediaTime >= 0 && mediaTime <= ((long) (dt * refreshSpeed))) {
                s_snd_fadeParamsNeedRefresh[channel] = true;
            }
            int index = channel << 2;
            int type = s_snd_fade[index];
            try {
                // The result is discarded; only an exception matters, and it skips the rest of
                // this step.
                Snd_IsChannelPlaying(channel, true);
            } catch (Exception e) {
                return;
            }
            if (type != 0 && type != 1) {
                boolean isFadeUp;
                // isFadeUp is true when the start volume is not below the target, so a downward
                // fade is clamped and finished at the target.
                if (s_snd_fade[index + 3] < s_snd_fade[index + 1]) {
                    isFadeUp = false;
                } else {
                    isFadeUp = true;
                }
                int targetVal = s_snd_fade[index + 1];
                int startVal = s_snd_fade[index + 3];
                int val;
                try {
                    int currentVal = Snd_GetChannelVolume(channel);
                    s_snd_currentFadeTime = GLLib.GetRealTime();
                    int fadeTime = s_snd_fade[index + 2];
                    if (fadeTime == 0) {
                        val = targetVal;
                    } else {
                        if (type == 3 && GLLib.GetMIME(s_snd_sndType[s_snd_index[channel]]).compareTo("audio/x-wav") == 0) {
                            // wav fade-out steps down from the current volume
                            val = currentVal - 2;
                        } else {
                            // Example: start 80, target 0, 1000 ms fade and 250 ms elapsed gives
                            // 80 - 20 = 60.
                            val = (int) (((long) startVal) + ((((long) (targetVal - startVal)) * (s_snd_currentFadeTime - s_snd_startFadeTime[channel])) / ((long) fadeTime)));
                        }
                        // A step past the target is clamped to it and the stored volume set to the
                        // target.
                        if ((isFadeUp && val < targetVal) || (!isFadeUp && val > targetVal)) {
                            s_snd_volume[channel] = targetVal;
                            val = targetVal;
                        }
                    }
                } catch (Exception e) {
                    // A failure while reading the volume jumps straight to the target.
                    s_snd_volume[channel] = targetVal;
                    val = targetVal;
                }
                Snd_SetChannelVolume(channel, val);
                // Resume: restarts a player paused by a type-5 fade, then re-arms as a type-2 fade
                // to the same target and time, starting from the current volume and time, so the
                // rest follows the normal fade-in path.
                if (type == 7) {
                    if (s_snd_state[channel] == 3) {
                        try {
                            if (s_snd_state[channel] == 3 && s_snd_Player[channel] != null) {
                                s_snd_Player[channel].start();
                                s_snd_state[channel] = 2;
                            }
                        } catch (Exception e4) {
                        }
                    }
                    int newVolume = s_snd_fade[index + 1];
                    int newFadeTime = s_snd_fade[index + 2];
                    if (s_snd_isSoundEngineInitialized) {
                        Snd_FadeCommand(2, channel, newVolume, newFadeTime);
                        s_snd_actualVolume[channel] = newVolume;
                    }
                }
                // With the clamp above, reaching this test true means the volume equals the
                // target.
                if ((isFadeUp && val <= targetVal) || (!isFadeUp && val >= targetVal)) {
                    switch (type) {
                        case 2:
                            s_snd_state[channel] = 2;
                            break;
                        // Stop fades end by freeing the channel and resetting loop and play time
                        // so it reads as idle; the stopping flag is cleared even without a player.
                        case 3:
                        case 4:
                            try {
                                if (s_snd_Player[channel] != null) {
                                    Snd_FreeChannelExec(channel);
                                    s_snd_loop[channel] = 1;
                                    s_snd_state[channel] = 1;
                                    s_snd_playTime[channel] = 0;
                                }
                                s_snd_isStoping[channel] = false;
                            } catch (Exception e2) {
                            }
                            break;
                        // Pause fade: the player is stopped but kept, with state 3 marking it for
                        // a resume.
                        case 5:
                            try {
                                if (s_snd_Player[channel] != null) {
                                    s_snd_Player[channel].stop();
                                    s_snd_state[channel] = 3;
                                }
                            } catch (Exception e3) {
                            }
                            break;
                        default:
                            break;
                    }
                    Snd_FadeCommand(0, channel, 0, 0);
                    s_snd_isFading[channel] = false;
                }
            }
            // A tempo fade moves by rate*dt/1000 per step, at least 1: rate 2000 with dt 50 moves
            // 100. Within 500 of the target, or when the tempo cannot be read and cur stays -1,
            // the fade ends as type 1.
            int tempoType = s_snd_fadeTempo[index];
            if (tempoType != 0 && tempoType != 1) {
                int targetTempo = s_snd_fadeTempo[index + 1];
                int cur = -1;
                try {
                    cur = Snd_TempoGet(channel);
                    int step;
                    if (1 > s_snd_fadeTempo[index + 2] * dt / refreshSpeed) {
                        step = 1;
                    } else {
                        step = s_snd_fadeTempo[index + 2] * dt / refreshSpeed;
                    }
                    if (cur < targetTempo) {
                        if (targetTempo < cur + step) {
                            cur = targetTempo;
                        } else {
                            cur += step;
                        }
                    } else if (targetTempo > cur - step) {
                        cur = targetTempo;
                    } else {
                        cur -= step;
                    }
                    Snd_TempoSet(channel, cur);
                } catch (Exception e6) {
                    Snd_FadeTempoCommand(0, channel, 0, 0);
                }
                int diff = cur - targetTempo < 0 ? -(cur - targetTempo) : cur - targetTempo;
                if (cur < 0 || diff < 500) {
                    Snd_FadeTempoCommand(1, channel, 0, 0);
                }
            } else if (s_snd_fadeParamsNeedRefresh[channel] && tempoType == 1) {
                try {
                    int targetTempo = s_snd_fadeTempo[index + 1];
                    int cur = Snd_TempoGet(channel);
                    int diff = cur - targetTempo < 0 ? -(cur - targetTempo) : cur - targetTempo;
                    if (diff >= 500) {
                        Snd_TempoSet(channel, targetTempo);
                    }
                } catch (Exception e7) {
                }
            }
            // Rate fade: the same linear scheme as volume; when finished the fields are cleared
            // and the start slot holds the current rate, or 100000 when it cannot be read.
            int rateType = s_snd_fadeRate[index];
            if (rateType != 0 && rateType != 1) {
                boolean isFadeUp_forRate;
                if (s_snd_fadeRate[index + 3] < s_snd_fadeRate[index + 1]) {
                    isFadeUp_forRate = false;
                } else {
                    isFadeUp_forRate = true;
                }
                int targetVal = s_snd_fadeRate[index + 1];
                int startVal = s_snd_fadeRate[index + 3];
                int rate;
                try {
                    Snd_RateChannelGet(channel);
                    s_snd_currentFadeTime = GLLib.GetRealTime();
                    int fadeTime = s_snd_fadeRate[index + 2];
                    int computed;
                    if (fadeTime == 0) {
                        computed = targetVal;
                    } else {
                        computed = (int) (((long) startVal) + ((((long) (targetVal - startVal)) * (s_snd_currentFadeTime - s_snd_startFadeRateTime[channel])) / ((long) fadeTime)));
                    }
                    rate = (isFadeUp_forRate && computed < targetVal) || (!isFadeUp_forRate && computed > targetVal) ? targetVal : computed;
                } catch (Exception e8) {
                    rate = targetVal;
                }
                if (s_snd_Player[channel] != null) {
                    RateControl rc = (RateControl) s_snd_Player[channel].getControl("RateControl");
                    if (rc != null) {
                        rc.setRate(rate);
                    }
                }
                if ((isFadeUp_forRate && rate <= targetVal) || (!isFadeUp_forRate && rate >= targetVal)) {
                    int rateIndex = channel << 2;
                    s_snd_fadeRate[rateIndex] = 0;
                    s_snd_fadeRate[rateIndex + 1] = 0;
                    s_snd_fadeRate[rateIndex + 2] = 0;
                    s_snd_fadeRate[rateIndex + 3] = Snd_RateChannelGet(channel) != -1 ? Snd_RateChannelGet(channel) : 100000;
                    s_snd_startFadeRateTime[channel] = GLLib.GetRealTime();
                    s_snd_isFadingRate[channel] = true;
                    s_snd_isFadingRate[channel] = false;
                }
            }
            // The refresh flag lasts for one step only.
            s_snd_fadeParamsNeedRefresh[channel] = false;
        }
    }

    /**
     * Queues a zero-time stop for every slot and runs one Snd_Update; a zero-time fade completes
     * within that update, so each channel whose stop was next in its queue is freed at once, and
     * pooled players stop directly.
     */
    static void Snd_PauseNotify() {
        if (s_snd_isSoundEngineInitialized) {
            try {
                if (s_snd_isSoundEngineInitialized) {
                    for (int i = 0; i < s_snd_maxNbSoundSlot; i++) {
                        Snd_Stop(i, 0);
                    }
                    Snd_Update();
                    return;
                }
            } catch (Exception e) {
                return;
            }
        }
        return;
    }

    /**
     * Without tile sizes s_TilesetLayerData and s_TilesetSprite are not allocated, and
     * Tileset_LoadLayer stores into both, so tile layers need the four-argument form with positive
     * sizes.
     */
    public static void Tileset_Init(int wScreen, int hScreen) {
        Tileset_Init(wScreen, hScreen, 0, 0);
    }

    /**
     * Allocates per-layer tables for s_TilesetMaxLayerCount layers and stores the screen size and,
     * when both are positive, the tile size. Calling it again replaces every table, dropping all
     * layers.
     */
    public static void Tileset_Init(int wScreen, int hScreen, int wTile, int hTile) {
        s_TilesetInfo = new int[8];
        s_TilesetLayerInfo = (int[][]) Array.newInstance(Integer.TYPE, new int[]{s_TilesetMaxLayerCount, k_TilesetLayerCOUNT});
        s_TilesetLayerImage = (Image[][]) Array.newInstance(Image.class, new int[]{s_TilesetMaxLayerCount, 1});
        s_TilesetLayerGraphics = (Graphics[][]) Array.newInstance(Graphics.class, new int[]{s_TilesetMaxLayerCount, 1});
        if (wTile > 0 && hTile > 0) {
            s_TilesetLayerData = (byte[][][]) Array.newInstance(byte[].class, new int[]{s_TilesetMaxLayerCount, 2});
            s_TilesetSprite = new ASprite[s_TilesetMaxLayerCount];
            s_TilesetInfo[2] = wTile;
            s_TilesetInfo[4] = 0;
            s_TilesetInfo[5] = hTile;
            s_TilesetInfo[7] = 0;
        }
        s_TilesetLayerLastUpdatedArea = (int[][][]) Array.newInstance(Integer.TYPE, new int[]{s_TilesetMaxLayerCount, k_TilesetLayerAreaCount, 4});
        s_TilesetInfo[0] = wScreen;
        s_TilesetInfo[1] = hScreen;
        s_bTilesetPlayerInitialized = true;
    }

    /**
     * Creates layer l's buffer at the size in info 7 and 8; failures are swallowed and leave the
     * previous image or graphics in place.
     */
    private static void Tileset_Buffer_Create(int l) {
        try {
            s_TilesetLayerImage[l][0] = Image.createImage(s_TilesetLayerInfo[l][7], s_TilesetLayerInfo[l][8]);
            s_TilesetLayerGraphics[l][0] = s_TilesetLayerImage[l][0].m_image.getGraphics();
        } catch (Exception e) {
        }
    }

    /**
     * True when any bit of flag is set in info 15, so a mask such as 273 tests several bits at
     * once.
     */
    private static boolean isFlag(int l, int flag) {
        return (s_TilesetLayerInfo[l][15] & flag) != 0;
    }

    private static void setFlag(int l, int flag, boolean val) {
        if (val) {
            s_TilesetLayerInfo[l][15] |= flag;
            return;
        }
        s_TilesetLayerInfo[l][15] &= ~flag;
    }

    /**
     * Binds tile data, optional per-cell flags and the tile sprite to a layer and sizes its
     * buffer. data_info starts with two shorts, the map width and height in tiles. The buffer is
     * the view rounded down to whole tiles plus one tile, and one more when the view is not
     * tile-aligned: an 800 by 480 view with 48-pixel tiles gives 864 by 528. The buffered range is
     * reset to -1 so the next Tileset_Draw repaints everything.
     */
    public static void Tileset_LoadLayer(int layer, byte[] data_info, byte[] data, byte[] data_flags, ASprite d_sprite, int mask_mask, int bits_per_pixel, int invert_mask, int diff_mask) {
        if (s_bTilesetPlayerInitialized) {
            // false keeps the buffer image so it can be reused below.
            Tileset_Destroy(layer, false);
            int sh = 0;
            int sw = 0;
            s_TilesetLayerInfo[layer][18] = 0;
            s_TilesetLayerInfo[layer][19] = 0;
            s_TilesetLayerInfo[layer][18] = s_TilesetInfo[0];
            s_TilesetLayerInfo[layer][19] = s_TilesetInfo[1];
            s_TilesetLayerData[layer][0] = data;
            s_TilesetLayerData[layer][1] = data_flags;
            s_TilesetLayerInfo[layer][2] = GLLib.Mem_GetShort(data_info, 0);
            s_TilesetLayerInfo[layer][3] = GLLib.Mem_GetShort(data_info, 2);
            s_TilesetLayerInfo[layer][5] = s_TilesetLayerInfo[layer][2] * s_TilesetInfo[2];
            s_TilesetLayerInfo[layer][6] = s_TilesetLayerInfo[layer][3] * s_TilesetInfo[5];
            s_TilesetSprite[layer] = d_sprite;
            int sw_pixels = s_TilesetInfo[0];
            int sh_pixels = s_TilesetInfo[1];
            if (layer >= 0) {
                sw_pixels = s_TilesetLayerInfo[layer][18];
                sh_pixels = s_TilesetLayerInfo[layer][19];
            }
            int mw = sw_pixels % s_TilesetInfo[2];
            if (mw != 0) {
                sw = 1;
            }
            s_TilesetLayerInfo[layer][7] = (sw_pixels - mw) + ((sw + 1) * s_TilesetInfo[2]);
            int mh = sh_pixels % s_TilesetInfo[5];
            if (mh != 0) {
                sh = 1;
            }
            s_TilesetLayerInfo[layer][8] = (sh_pixels - mh) + ((sh + 1) * s_TilesetInfo[5]);
            // Only layer 0 owns a buffer, rebuilt only when its size changed; other layers paint
            // into layer 0's image, so layer 0 must be loaded first.
            if (0 == layer) {
                if (!(s_TilesetLayerImage[layer][0] != null && s_TilesetLayerImage[layer][0].m_image.getWidth() == s_TilesetLayerInfo[layer][7] && s_TilesetLayerImage[layer][0].m_image.getHeight() == s_TilesetLayerInfo[layer][8])) {
                    Tileset_Buffer_Create(layer);
                }
                setFlag(layer, 64, true);
            } else {
                s_TilesetLayerImage[layer][0] = s_TilesetLayerImage[0][0];
                s_TilesetLayerGraphics[layer][0] = s_TilesetLayerGraphics[0][0];
            }
            setFlag(layer, 4, true);
            if (isFlag(layer, 64)) {
                setFlag(layer, 128, true);
            }
            s_TilesetLayerInfo[layer][9] = -1;
            s_TilesetLayerInfo[layer][10] = -1;
            s_TilesetLayerInfo[layer][11] = -1;
            s_TilesetLayerInfo[layer][12] = -1;
            s_TilesetLayerInfo[layer][0] = 1;
            s_TilesetLayerInfo[layer][1] = 1;
            s_TilesetLayerInfo[layer][13] = 0;
            s_TilesetLayerInfo[layer][14] = 0;
            s_TilesetLayerInfo[layer][16] = 0;
            s_TilesetLayerInfo[layer][17] = 0;
            setFlag(layer, 1, false);
            setFlag(layer, 16, false);
            setFlag(layer, 2, false);
            setFlag(layer, 32, false);
            setFlag(layer, 8, false);
        }
    }

    /**
     * Sets up layer 0 as a plain colour fill with 30-pixel cells instead of tile data: the buffer
     * is the screen plus 30 pixels, enlarged to wBuffer and hBuffer when those are larger. Flag
     * 256 switches Tileset_Draw to fill mode, and info 9 set to 1 requests a full fill on the next
     * draw.
     */
    public static void Tileset_LoadEmpyTilemapLayer(int w, int h, int wTile, int wBuffer, int hBuffer, int backgroundColor) {
        if (s_bTilesetPlayerInitialized) {
            Tileset_Destroy(0, false);
            s_TilesetLayerInfo[0][2] = 30;
            s_TilesetLayerInfo[0][3] = 30;
            s_TilesetLayerInfo[0][4] = backgroundColor;
            s_TilesetLayerInfo[0][7] = s_TilesetInfo[0] + 30;
            s_TilesetLayerInfo[0][8] = s_TilesetInfo[1] + 30;
            int imageW = s_TilesetLayerInfo[0][7] >= wBuffer ? s_TilesetLayerInfo[0][7] : wBuffer;
            int imageH = s_TilesetLayerInfo[0][8] >= hBuffer ? s_TilesetLayerInfo[0][8] : hBuffer;
            s_TilesetLayerImage[0][0] = Image.createImage(imageW, imageH);
            s_TilesetLayerGraphics[0][0] = s_TilesetLayerImage[0][0].m_image.getGraphics();
            setFlag(0, 64, true);
            setFlag(0, 128, true);
            setFlag(0, 4, true);
            setFlag(0, 256, true);
            s_TilesetLayerInfo[0][9] = 1;
            s_TilesetLayerInfo[0][10] = 0;
            s_TilesetLayerInfo[0][5] = 0;
            s_TilesetLayerInfo[0][6] = 0;
            s_TilesetLayerInfo[0][0] = 1;
            s_TilesetLayerInfo[0][1] = 1;
            s_TilesetLayerInfo[0][13] = 0;
            s_TilesetLayerInfo[0][14] = 0;
        }
    }

    /**
     * The public form also drops the layer's buffer image and graphics.
     */
    public static void Tileset_Destroy(int layer) {
        Tileset_Destroy(layer, true);
    }

    /**
     * Replaces the layer's info row with zeros and clears its tile data, sprite and masks, plus
     * the buffer when important is set. Zeroed info 0 and 1 keep Tileset_Draw from painting the
     * layer.
     */
    private static void Tileset_Destroy(int layer, boolean important) {
        if (s_bTilesetPlayerInitialized) {
            s_TilesetLayerInfo[layer] = new int[20];
            if (important) {
                s_TilesetLayerImage[layer] = new Image[1];
                s_TilesetLayerGraphics[layer] = new Graphics[1];
            }
            if (s_TilesetLayerData != null) {
                s_TilesetLayerData[layer] = new byte[2][];
                s_TilesetSprite[layer] = null;
            }
            if (s_TilesetMasks != null && s_TilesetMasks[layer] != null) {
                int count = s_TilesetMasks[layer].length;
                for (int i = 0; i < count; i++) {
                    s_TilesetMasks[layer][i] = null;
                }
                s_TilesetMasks[layer] = null;
            }
        }
    }

    /**
     * Draws one layer, or every layer for -1, with the view's top-left at x, y. A buffered layer
     * first brings its wrapping buffer up to date with the camera, then copies it to g in up to
     * four pieces; an unbuffered layer paints visible tiles straight onto g. A null g only updates
     * the buffer.
     */
    public static void Tileset_Draw(Graphics g, int x, int y, int layer) {
        if (s_bTilesetPlayerInitialized) {
            if (layer == -1) {
                for (int l = 0; l < s_TilesetMaxLayerCount; l++) {
                    Tileset_Draw(g, x, y, l);
                }
                return;
            }
            // The view size is divided by the zoom percentage: an 800-pixel view at zoom 200
            // covers 400 pixels of map.
            int w = (s_TilesetLayerInfo[layer][18] * 100) / s_TilesetZoom;
            int h = (s_TilesetLayerInfo[layer][19] * 100) / s_TilesetZoom;
            // A zero view size is replaced by the screen size and stored.
            if (w == 0) {
                s_TilesetLayerInfo[layer][18] = s_TilesetInfo[0];
                w = s_TilesetLayerInfo[layer][18];
            }
            if (h == 0) {
                s_TilesetLayerInfo[layer][19] = s_TilesetInfo[1];
                h = s_TilesetLayerInfo[layer][19];
            }
            int[] info = s_TilesetLayerInfo[layer];
            // Drawing needs both info 0 and 1 to be 1, which Tileset_Destroy clears.
            if (info[0] == 1 && info[1] == 1) {
                // The offset in info 16 and 17 shifts the drawn area without moving the camera.
                int px = info[13] + info[16];
                int py = info[14] + info[17];
                if (isFlag(layer, 4)) {
                    int cx = 0;
                    int cy = 0;
                    int cw = 0;
                    int ch = 0;
                    // The caller's clip is saved so each piece below can restore it before
                    // narrowing.
                    if (GLLib.IsClipValid(g)) {
                        cx = GLLib.GetClipX(g, true);
                        cy = GLLib.GetClipY(g, true);
                        cw = GLLib.GetClipWidth(g, true);
                        ch = GLLib.GetClipHeight(g, true);
                    }
                    // With flag 128 the updated-area list restarts here, so it only lists
                    // rectangles repainted during this draw.
                    if (isFlag(layer, 128)) {
                        s_TilesetLayerLastUpdatedAreaIndex = 0;
                    }
                    if (isFlag(layer, 256)) {
                        // empty tilemap: fill the parts of the buffer the camera moved into
                        int camX = info[13];
                        int camY = info[14];
                        int sw = s_TilesetInfo[0];
                        int sh = s_TilesetInfo[1];
                        int bx0 = info[5];
                        int by0 = info[6];
                        int bx1 = bx0 + info[7];
                        int by1 = by0 + info[8];
                        int wt = info[2];
                        int ht = info[3];
                        boolean timeShift = info[9] > 0;
                        // Floors negative camera positions to the cell grid, since Java division
                        // rounds toward zero: camX -5 with 30-pixel cells gives camL -34, and -34
                        // / 30 * 30 is -30.
                        int camL = camX < 0 ? camX - (wt - 1) : camX;
                        int camT = camY < 0 ? camY - (ht - 1) : camY;
                        // When the view still overlaps the buffer region and no full refill is
                        // pending, only the strips the camera moved into are filled; the column
                        // strip's width is taken off the row strip so the corner is not filled
                        // twice.
                        if (!timeShift && GLLib.Math_RectIntersect(bx0, by0, bx1 - 1, by1 - 1, camX, camY, (camX + sw) - 1, (camY + sh) - 1)) {
                            int filledW;
                            int shiftX;
                            // Moving left: the buffer origin moves to the floored camera column
                            // and the gap up to the old origin is filled.
                            if (camX < bx0) {
                                int newX = (camL / wt) * wt;
                                int newY = (camT / ht) * ht;
                                filledW = bx0 - newX;
                                int bufH = info[8];
                                info[5] = newX;
                                Tileset_UpdateEmpyTilemapBuffer(layer, newX, newY, filledW, bufH);
                                shiftX = filledW;
                            } else if (camX + sw >= bx1) {
                                int newY = (camT / ht) * ht;
                                filledW = ((((camX + sw) - bx1) / wt) + 1) * wt;
                                int bufH = info[8];
                                info[5] = (camL / wt) * wt;
                                Tileset_UpdateEmpyTilemapBuffer(layer, bx1, newY, filledW, bufH);
                                shiftX = 0;
                            } else {
                                filledW = 0;
                                shiftX = 0;
                            }
                            if (camY < by0) {
                                int newX = shiftX + (camL / wt) * wt;
                                int newY = (camT / ht) * ht;
                                int fillW = info[7] - filledW;
                                info[6] = newY;
                                Tileset_UpdateEmpyTilemapBuffer(layer, newX, newY, fillW, by0 - newY);
                            } else if (camY + sh >= by1) {
                                int newX = (camL / wt) * wt + shiftX;
                                int fillW = info[7] - filledW;
                                int fillH = ((((camY + sh) - by1) / ht) + 1) * ht;
                                info[6] = (camT / ht) * ht;
                                Tileset_UpdateEmpyTilemapBuffer(layer, newX, by1, fillW, fillH);
                            }
                            // info 10 reports whether this draw refilled the whole buffer (1) or
                            // only strips (0).
                            info[10] = 0;
                        } else {
                            // No overlap or a pending refresh: the whole buffer is refilled around
                            // the floored camera position.
                            int newX = (camL / wt) * wt;
                            int newY = (camT / ht) * ht;
                            Tileset_UpdateEmpyTilemapBuffer(layer, newX, newY, info[7], info[8]);
                            info[5] = newX;
                            info[6] = newY;
                            if (timeShift) {
                                info[9] = 0;
                            }
                            info[10] = 1;
                        }
                    } else {
                        // Subtracting one tile before dividing floors negative positions: px -10
                        // with 48-pixel tiles gives column -1 instead of 0.
                        int cfpx = px < 0 ? px - s_TilesetInfo[2] : px;
                        int cfpy = py < 0 ? py - s_TilesetInfo[5] : py;
                        int x0 = cfpx / s_TilesetInfo[2];
                        int y0 = cfpy / s_TilesetInfo[5];
                        // The buffer holds info 7 divided by tile width columns; x1 and y1 are
                        // inclusive last indexes.
                        int x1 = (info[7] / s_TilesetInfo[2] + x0) - 1;
                        int y1 = (info[8] / s_TilesetInfo[5] + y0) - 1;
                        int rowEnd;
                        int rowStart;
                        // Finds the tile rows that entered the buffer since the last draw by
                        // comparing with the buffered rows in info 10 and 12. Example: rows 3 to
                        // 14 buffered and now 5 to 16, so rows 15 and 16 are repainted. Moving up
                        // repaints from y0 to just before the old first row; with no overlap the
                        // whole range is repainted.
                        if (info[10] == y0 && info[12] == y1) {
                            rowEnd = 0;
                            rowStart = 0;
                        } else if (info[10] >= y0 && info[12] >= y1) {
                            if (info[10] > y1) {
                                rowEnd = y1;
                                rowStart = y0;
                            } else {
                                rowEnd = info[10] - 1;
                                rowStart = y0;
                            }
                        } else if (info[12] < y0) {
                            rowEnd = y1;
                            rowStart = y0;
                        } else {
                            rowStart = info[12] + 1;
                            rowEnd = y1;
                        }
                        // New columns are repainted only for rows the row pass below does not
                        // repaint, so corners are drawn once; rows ends up as an inclusive count
                        // minus one, the form Tileset_UpdateBuffer expects.
                        if (info[9] != x0 || info[11] != x1) {
                            int colEnd;
                            int colStart;
                            if (info[9] >= x0 && info[11] >= x1) {
                                if (info[9] > x1) {
                                    colEnd = x1;
                                    colStart = x0;
                                } else {
                                    colEnd = info[9] - 1;
                                    colStart = x0;
                                }
                            } else if (info[11] < x0) {
                                colEnd = x1;
                                colStart = x0;
                            } else {
                                colStart = info[11] + 1;
                                colEnd = x1;
                            }
                            int rows = y1 - y0;
                            int rowFrom;
                            if (info[10] == y0 && info[12] == y1) {
                                rowFrom = y0;
                            } else if (info[10] >= y0 && info[12] >= y1) {
                                rows -= (rowEnd - rowStart) + 1;
                                rowFrom = y0 + ((rowEnd - rowStart) + 1);
                            } else {
                                rows -= (rowEnd - rowStart) + 1;
                                rowFrom = y0;
                            }
                            // A negative count means every row is repainted by the row pass
                            // anyway.
                            if (rows >= 0) {
                                Tileset_UpdateBuffer(s_TilesetLayerGraphics[layer][0], layer, colStart, rowFrom, colEnd - colStart, rows, 0, 0);
                            }
                            info[9] = x0;
                            info[11] = x1;
                        }
                        // Widths and heights passed here are inclusive counts minus one.
                        if (info[10] != y0 || info[12] != y1) {
                            Tileset_UpdateBuffer(s_TilesetLayerGraphics[layer][0], layer, x0, rowStart, x1 - x0, rowEnd - rowStart, 0, 0);
                            info[10] = y0;
                            info[12] = y1;
                        }
                    }
                    if (g != null) {
                        // Unless one of the flag bits in 273 is set, the view is clamped into the
                        // map horizontally and the screen position shifts by the clamped amount;
                        // otherwise the position is only made non-negative by adding the buffer
                        // width.
                        if (!isFlag(layer, 273)) {
                            if (px < 0) {
                                x -= px;
                                px = 0;
                            } else if (px > info[5] - w) {
                                x -= px - (info[5] - w);
                                px = info[5] - w;
                            }
                        } else {
                            while (px < 0) {
                                px += info[7];
                            }
                        }
                        if (!isFlag(layer, 290)) {
                            if (py < 0) {
                                y -= py;
                                py = 0;
                            } else if (py > info[6] - h) {
                                y -= py - (info[6] - h);
                                py = info[6] - h;
                            }
                        } else {
                            while (py < 0) {
                                py += info[8];
                            }
                        }
                        // The buffer wraps, so the view's edges are taken modulo its size, and an
                        // edge that wraps below its start splits the copy. Example: buffer 864
                        // wide, px 800, view 800: x1 800 and x2 736, so 64 pixels are copied from
                        // 800 and then 736 from 0 beside them.
                        int x1 = px % info[7];
                        int y1 = py % info[8];
                        int x2 = (px + w) % info[7];
                        int y2 = (py + h) % info[8];
                        GLLib.SetClip(g, cx, cy, cw, ch, true);
                        if (x2 > x1) {
                            if (y2 > y1) {
                                Tileset_Draw2Screen(g, layer, x1, y1, w, h, x + 0, y + 0, cx, cy, cw, ch);
                            } else {
                                Tileset_Draw2Screen(g, layer, x1, y1, w, h - y2, x + 0, y + 0, cx, cy, cw, ch);
                                GLLib.SetClip(g, cx, cy, cw, ch, true);
                                Tileset_Draw2Screen(g, layer, x1, 0, w, y2, x + 0, (h - y2) + y, cx, cy, cw, ch);
                            }
                        } else if (y2 > y1) {
                            Tileset_Draw2Screen(g, layer, x1, y1, w - x2, h, x + 0, y + 0, cx, cy, cw, ch);
                            GLLib.SetClip(g, cx, cy, cw, ch, true);
                            Tileset_Draw2Screen(g, layer, 0, y1, x2, h, (w - x2) + x, y + 0, cx, cy, cw, ch);
                        } else {
                            Tileset_Draw2Screen(g, layer, x1, y1, w - x2, h - y2, x + 0, y + 0, cx, cy, cw, ch);
                            GLLib.SetClip(g, cx, cy, cw, ch, true);
                            Tileset_Draw2Screen(g, layer, x1, 0, w - x2, y2, x + 0, (h - y2) + y, cx, cy, cw, ch);
                            GLLib.SetClip(g, cx, cy, cw, ch, true);
                            Tileset_Draw2Screen(g, layer, 0, y1, x2, h - y2, (w - x2) + x, y + 0, cx, cy, cw, ch);
                            GLLib.SetClip(g, cx, cy, cw, ch, true);
                            Tileset_Draw2Screen(g, layer, 0, 0, x2, y2, (w - x2) + x, (h - y2) + y, cx, cy, cw, ch);
                        }
                        GLLib.SetClip(g, cx, cy, cw, ch, true);
                    }
                } else if (g != null) {
                    // Unbuffered: paints visible tiles straight onto g, rounding the tile count up
                    // to cover the view and offsetting by the camera's position inside its first
                    // tile.
                    int cfpx = px < 0 ? px - s_TilesetInfo[2] : px;
                    int cfpy = py < 0 ? py - s_TilesetInfo[5] : py;
                    int col = cfpx / s_TilesetInfo[2];
                    int row = cfpy / s_TilesetInfo[5];
                    int cx_layer = w / s_TilesetInfo[2];
                    int tilesW = s_TilesetInfo[2] * cx_layer < w ? cx_layer + 1 : cx_layer;
                    int cy_layer = h / s_TilesetInfo[5];
                    Tileset_UpdateBuffer(g, layer, col, row, tilesW, s_TilesetInfo[5] * cy_layer < h ? cy_layer + 1 : cy_layer, (s_TilesetInfo[2] * col) - px + x, (s_TilesetInfo[5] * row) - py + y);
                }
            }
        }
    }

    /**
     * Copies one piece of the buffer: skipped when the target lies outside the saved clip,
     * otherwise the clip is narrowed to the piece and the whole buffer is drawn offset so buffer
     * point sx, sy lands on dx, dy; 20 is the top-left anchor.
     */
    private static void Tileset_Draw2Screen(Graphics g, int layer, int sx, int sy, int w, int h, int dx, int dy, int cx, int cy, int cw, int ch) {
        if (dx <= cx + cw && dy <= cy + ch && dx + w >= cx && dy + h >= cy) {
            GLLib.ClipRect(g, dx, dy, w, h, true);
            GLLib.DrawImage(g, s_TilesetLayerImage[layer][0], dx - sx, dy - sy, 20, true);
        }
    }

    /**
     * Paints tiles from column sx, row sy, with w and h as inclusive counts minus one. For a
     * buffered layer the destination is the tile's position modulo the buffer size plus dx, dy,
     * wrapping to 0 at the buffer edge while painting. Cyclic axes wrap the map indexes; other
     * axes are clipped to the map unless flag 16 or 32 is set. With flag 128 the painted region is
     * recorded as up to four rectangles.
     */
    private static void Tileset_UpdateBuffer(Graphics g, int layer, int sx, int sy, int w, int h, int dx, int dy) {
        boolean isMapBuffered = isFlag(layer, 4);
        boolean xCyclic = isFlag(layer, 1);
        boolean yCyclic = isFlag(layer, 2);
        int map_length_tiles_x = s_TilesetLayerInfo[layer][2];
        int map_length_tiles_y = s_TilesetLayerInfo[layer][3];
        int tile_w = s_TilesetInfo[2];
        int tile_h = s_TilesetInfo[5];
        int total_tiles_count = map_length_tiles_x * map_length_tiles_y;
        if (isMapBuffered) {
            // Example: column 20 with 48-pixel tiles in an 864-pixel buffer lands at 960 % 864 =
            // 96.
            dx = ((s_TilesetInfo[2] * sx) % s_TilesetLayerInfo[layer][7]) + dx;
            dy = ((s_TilesetInfo[5] * sy) % s_TilesetLayerInfo[layer][8]) + dy;
            if (dx < 0) {
                dx += s_TilesetLayerInfo[layer][7];
            }
            if (dy < 0) {
                dy += s_TilesetLayerInfo[layer][8];
            }
        }
        if (xCyclic) {
            while (sx < 0) {
                sx += map_length_tiles_x;
            }
            while (sx >= map_length_tiles_x) {
                sx -= map_length_tiles_x;
            }
        } else if (!isFlag(layer, 16)) {
            if (sx < 0) {
                dx -= sx * tile_w;
                w += sx;
                sx = 0;
                if (isMapBuffered && dx >= s_TilesetLayerInfo[layer][7]) {
                    dx = 0;
                }
            }
            // Trims the width so the last column painted is the map's last column.
            if (sx + w >= map_length_tiles_x) {
                w = (map_length_tiles_x - sx) - 1;
            }
            if (w < 0) {
                return;
            }
        }
        if (yCyclic) {
            while (sy < 0) {
                sy += map_length_tiles_y;
            }
            while (sy >= map_length_tiles_y) {
                sy -= map_length_tiles_y;
            }
        } else if (!isFlag(layer, 32)) {
            if (sy < 0) {
                dy -= sy * tile_h;
                h += sy;
                sy = 0;
                if (isMapBuffered && dy >= s_TilesetLayerInfo[layer][8]) {
                    dy = 0;
                }
            }
            if (sy + h >= map_length_tiles_y) {
                h = (map_length_tiles_y - sy) - 1;
            }
            if (h < 0) {
                return;
            }
        }
        int endDX = dx;
        int endDY = dy;
        int y_layer = sy;
        for (int p_h = h; p_h >= 0; p_h--) {
            int x_layer = sx;
            endDX = dx;
            for (int p_w = w; p_w >= 0; p_w--) {
                // Cells at or past the tile count, reachable when flag 16 or 32 leaves indexes
                // unclipped, are skipped.
                int dataIndex = x_layer + (y_layer * map_length_tiles_x);
                if (dataIndex < total_tiles_count) {
                    int tileId = Tileset_GetLayerData(layer, 0, dataIndex, false);
                    // Tile value 255 is not painted, so the buffer keeps whatever it holds at that
                    // cell.
                    if (tileId != 255) {
                        int flags;
                        if (s_TilesetLayerData[layer][1] == null) {
                            flags = 0;
                        } else {
                            flags = Tileset_GetLayerData(layer, 1, dataIndex, false);
                        }
                        // A zoom other than 100 enables effect 18 around each tile paint and
                        // disables it right after.
                        if (s_TilesetZoom != 100) {
                            GLLib.PFX_EnableEffect(18, false);
                            GLLib.s_PFX_params[18][1] = s_TilesetZoom;
                            GLLib.PFX_FreeRotateScale_SetScalePosition(true);
                        }
                        // A sprite without frames is painted module by module at tile size;
                        // otherwise each tile id is a frame.
                        if (s_TilesetSprite[layer].GetFrameCount() == 0) {
                            s_TilesetSprite[layer].PaintModule(g, tileId, endDX, endDY, flags, s_TilesetInfo[2], s_TilesetInfo[5]);
                        } else {
                            int p_x;
                            int p_y;
                            // The frame's anchor moves to another corner of its cell depending on
                            // bits 1, 2 and 4 of the tile flags, so the transformed frame still
                            // covers the same cell.
                            if ((flags & 4) != 0) {
                                if ((flags & 1) != 0 && (flags & 2) != 0) {
                                    p_x = endDX;
                                    p_y = endDY + tile_w;
                                } else if ((flags & 1) != 0) {
                                    p_x = endDX + tile_h;
                                    p_y = endDY + tile_w;
                                } else if ((flags & 2) == 0) {
                                    p_x = endDX + tile_h;
                                    p_y = endDY;
                                } else {
                                    p_x = endDX;
                                    p_y = endDY;
                                }
                            } else {
                                p_x = (flags & 1) != 0 ? endDX + tile_w : endDX;
                                p_y = (flags & 2) != 0 ? endDY + tile_h : endDY;
                            }
                            s_TilesetSprite[layer].PaintFrame(g, tileId, p_x, p_y, flags);
                        }
                        if (s_TilesetZoom != 100) {
                            GLLib.PFX_FreeRotateScale_SetScalePosition(false);
                            GLLib.PFX_DisableEffect(18, false);
                        }
                    }
                }
                endDX += tile_w;
                x_layer++;
                // A non-cyclic row ends at the map edge; a cyclic one restarts at column 0.
                if (x_layer >= map_length_tiles_x) {
                    if (!xCyclic) {
                        break;
                    }
                    x_layer = 0;
                }
                if (isMapBuffered && endDX >= s_TilesetLayerInfo[layer][7]) {
                    endDX = 0;
                }
            }
            endDY += tile_h;
            y_layer++;
            if (y_layer >= map_length_tiles_y) {
                if (!yCyclic) {
                    break;
                }
                y_layer = 0;
            }
            if (isMapBuffered && endDY >= s_TilesetLayerInfo[layer][8]) {
                endDY = 0;
            }
        }
        if (isFlag(layer, 128)) {
            // the refreshed zone may wrap around the buffer edges: record up to four rectangles
            int wrap_w;
            int end_x;
            // An end position not past the start means the painting wrapped: the part at the
            // buffer's left edge is wrap_w wide and the first rectangle runs to the buffer edge.
            if (endDX > dx) {
                wrap_w = 0;
                end_x = endDX;
            } else {
                wrap_w = endDX;
                end_x = s_TilesetLayerInfo[layer][7];
            }
            int wrap_h;
            int end_y;
            if (endDY > dy) {
                wrap_h = 0;
                end_y = endDY;
            } else {
                wrap_h = endDY;
                end_y = s_TilesetLayerInfo[layer][8];
            }
            for (int idx = 0; idx < 4; idx++) {
                // Rectangles 1 and 3 exist only with a horizontal wrap, 2 and 3 only with a
                // vertical one.
                if (((idx != 1 && idx != 3) || wrap_w != 0) && ((idx != 2 && idx != 3) || wrap_h != 0)) {
                    int x_rect_a = 0;
                    int y_rect_a = 0;
                    int w_rect_a = 0;
                    int h_rect_a = 0;
                    switch (idx) {
                        case 0:
                            x_rect_a = dx;
                            y_rect_a = dy;
                            w_rect_a = end_x - dx;
                            h_rect_a = end_y - dy;
                            break;
                        case 1:
                            x_rect_a = 0;
                            y_rect_a = dy;
                            w_rect_a = wrap_w;
                            h_rect_a = end_y - dy;
                            break;
                        case 2:
                            x_rect_a = dx;
                            y_rect_a = 0;
                            w_rect_a = end_x - dx;
                            h_rect_a = wrap_h;
                            break;
                        case 3:
                            x_rect_a = 0;
                            y_rect_a = 0;
                            w_rect_a = wrap_w;
                            h_rect_a = wrap_h;
                            break;
                    }
                    Tileset_AddUpdatedArea(layer, x_rect_a, y_rect_a, w_rect_a, h_rect_a);
                }
            }
        }
    }

    /**
     * With flag 8, y is measured from the bottom: map height 960, screen 480 and y 100 give 380;
     * applying it twice returns the original y.
     */
    private static final int Tileset_GetTranslatedOriginY(int layer, int y) {
        return isFlag(layer, 8) ? (s_TilesetLayerInfo[layer][6] - s_TilesetInfo[1]) - y : y;
    }

    /**
     * Stores the camera in info 13 and 14 with y translated as above; flags 16 and 32 clamp it so
     * the screen stays inside the map, one pixel short of the far edge.
     */
    public static final void Tileset_SetCamera(int layer, int x, int y) {
        s_TilesetLayerInfo[layer][13] = x;
        s_TilesetLayerInfo[layer][14] = Tileset_GetTranslatedOriginY(layer, y);
        if (isFlag(layer, 16)) {
            if (s_TilesetLayerInfo[layer][13] < 0) {
                s_TilesetLayerInfo[layer][13] = 0;
            } else if (s_TilesetLayerInfo[layer][13] + s_TilesetInfo[0] >= s_TilesetLayerInfo[layer][5]) {
                s_TilesetLayerInfo[layer][13] = (s_TilesetLayerInfo[layer][5] - s_TilesetInfo[0]) - 1;
            }
        }
        if (isFlag(layer, 32)) {
            if (s_TilesetLayerInfo[layer][14] < 0) {
                s_TilesetLayerInfo[layer][14] = 0;
            } else if (s_TilesetLayerInfo[layer][14] + s_TilesetInfo[1] >= s_TilesetLayerInfo[layer][6]) {
                s_TilesetLayerInfo[layer][14] = (s_TilesetLayerInfo[layer][6] - s_TilesetInfo[1]) - 1;
            }
        }
    }

    /**
     * Undoes the flag 8 translation so the caller gets y in its own orientation.
     */
    public static final int Tileset_GetCameraY(int layer) {
        return isFlag(layer, 8) ? (s_TilesetLayerInfo[layer][6] - s_TilesetInfo[1]) - s_TilesetLayerInfo[layer][14] : s_TilesetLayerInfo[layer][14];
    }

    /**
     * Division rounds toward zero, so with 48-pixel tiles every x from -47 to 47 maps to column 0.
     */
    public static final int Tileset_GetTileIndexX(int x) {
        return x / s_TilesetInfo[2];
    }

    public static final int Tileset_GetTileIndexY(int y) {
        return y / s_TilesetInfo[5];
    }

    /**
     * Reads layer 0 at row fy, after the flag 8 translation, and column fx; the value is unsigned,
     * 0 to 255.
     */
    public static final int Tileset_GetTile(int layer, int fx, int fy) {
        return Tileset_GetLayerData(0, 0, fx, Tileset_GetTranslatedOriginY(0, fy));
    }

    /**
     * Returns 0 when layer 0 has no flags array.
     */
    public static final int Tileset_GetTileFlags(int layer, int fx, int fy) {
        fy = Tileset_GetTranslatedOriginY(0, fy);
        if (s_TilesetLayerData[0][1] == null) {
            return 0;
        }
        return Tileset_GetLayerData(0, 1, fx, fy);
    }

    /**
     * Makes the next Tileset_Draw repaint everything: a fill-mode layer gets a pending full fill,
     * a tile layer forgets its buffered range so every row and column counts as new.
     */
    public static void Tileset_Refresh(int layer) {
        if (s_bTilesetPlayerInitialized) {
            if (isFlag(layer, 256)) {
                s_TilesetLayerInfo[layer][9] = 1;
                return;
            }
            s_TilesetLayerInfo[layer][9] = -1;
            s_TilesetLayerInfo[layer][10] = -1;
            s_TilesetLayerInfo[layer][11] = -1;
            s_TilesetLayerInfo[layer][12] = -1;
        }
    }

    /**
     * Converts pixel coordinates to a layer 0 cell and writes the tile and, separately, its flags;
     * -1 leaves either as it is, and values are stored as one byte. The buffer is not repainted
     * here; Tileset_CleanBuffer or Tileset_Refresh makes the change visible.
     */
    public static void Tileset_SetTile(int layer, int fx, int fy, int tile, int tileFlags) {
        fy = Tileset_GetTranslatedOriginY(0, fy);
        int index = (fy / s_TilesetInfo[5]) * s_TilesetLayerInfo[0][2] + (fx / s_TilesetInfo[2]);
        if (tile != -1) {
            Tileset_SetLayerData(0, 0, index, tile);
        }
        if (tileFlags != -1) {
            Tileset_SetLayerData(0, 1, index, tileFlags);
        }
    }

    /**
     * One mask array per layer, with the outer arrays created on first use.
     */
    public static final void Tileset_SetSpriteMasks(int layer, byte[] sprMasks) {
        if (s_TilesetMasks == null) {
            s_TilesetMasks = new byte[s_TilesetMaxLayerCount][][];
        }
        if (s_TilesetMasks[layer] == null) {
            s_TilesetMasks[layer] = new byte[1][];
        }
        s_TilesetMasks[layer][0] = sprMasks;
    }

    /**
     * Restores the buffer's saved clip, narrows it to the target part of the buffer and, unless
     * force, to the updated area, then paints by code: 0 sprite frame, 5 RGB array, 4 image, 1
     * rectangle outline, 2 filled rectangle, 3 alpha rectangle.
     */
    private static void Tileset_PaintToBuffer_Exec(Graphics g, Object data2paint, int frame, int transform, int saveX, int saveY, int sw, int sh, int targetX, int targetY, int w, int h, int code, int bc, int br, int bw, int bh, int[] areaToAvoid, boolean force) {
        GLLib.SetClip(g, bc, br, bw, bh, true);
        GLLib.ClipRect(g, saveX, saveY, sw, sh, true);
        if (!force) {
            GLLib.ClipRect(g, areaToAvoid[0], areaToAvoid[1], areaToAvoid[2], areaToAvoid[3], true);
        }
        if (code == 0) {
            ((ASprite) data2paint).PaintFrameExec(g, frame, targetX, targetY, transform);
        } else if (code == 5) {
            GLLib.DrawRGB(g, (int[]) data2paint, 0, w, targetX, targetY, w, h, true, false, transform, -1, true);
        } else if (code == 4) {
            GLLib.DrawImage(g, (Image) data2paint, targetX, targetY, 20, true);
        } else if (code == 1) {
            GLLib.DrawRect(g, targetX, targetY, w, h, true);
        } else if (code == 2) {
            GLLib.FillRect(g, targetX, targetY, w, h, true);
        } else if (code == 3) {
            GLLib.AlphaRect_Draw(g, targetX, targetY, w, h);
        }
    }

    /**
     * Fills a world rectangle of a fill-mode layer with its colour, mapped into the wrapping
     * buffer; a rectangle crossing the right or bottom edge is split into up to four fills, each
     * recorded as an updated area. Example: buffer 830 wide, bx 800 and w 60 fill 30 pixels at 800
     * and 30 at 0.
     */
    private static void Tileset_UpdateEmpyTilemapBuffer(int layer, int dx, int dy, int w, int h) {
        Graphics gTilesetHelper = s_TilesetLayerGraphics[layer][0];
        gTilesetHelper.setColor(s_TilesetLayerInfo[layer][4]);
        int buffer_w = s_TilesetLayerInfo[layer][7];
        int buffer_h = s_TilesetLayerInfo[layer][8];
        int bx = dx % buffer_w;
        if (bx < 0) {
            bx += buffer_w;
        }
        int by = dy % buffer_h;
        if (by < 0) {
            by += buffer_h;
        }
        if (bx + w > buffer_w) {
            int leftH;
            if (by + h > buffer_h) {
                GLLib.FillRect(gTilesetHelper, 0, 0, (bx + w) - buffer_w, (by + h) - buffer_h, true);
                Tileset_AddUpdatedArea(layer, 0, 0, (bx + w) - buffer_w, (by + h) - buffer_h);
                leftH = buffer_h - by;
            } else {
                leftH = h;
            }
            GLLib.FillRect(gTilesetHelper, 0, by, (bx + w) - buffer_w, leftH, true);
            Tileset_AddUpdatedArea(layer, 0, by, (bx + w) - buffer_w, leftH);
            w = buffer_w - bx;
        }
        if (by + h > buffer_h) {
            GLLib.FillRect(gTilesetHelper, bx, 0, w, (by + h) - buffer_h, true);
            Tileset_AddUpdatedArea(layer, bx, 0, w, (by + h) - buffer_h);
            h = buffer_h - by;
        }
        GLLib.FillRect(gTilesetHelper, bx, by, w, h, true);
        Tileset_AddUpdatedArea(layer, bx, by, w, h);
    }

    /**
     * Appends a rectangle to the current draw's list, which has 50 slots per layer and is reset
     * only by Tileset_Draw under flag 128.
     */
    private static final void Tileset_AddUpdatedArea(int layer, int bx, int dy, int bw, int bh) {
        int[] destinyarea = s_TilesetLayerLastUpdatedArea[layer][s_TilesetLayerLastUpdatedAreaIndex];
        destinyarea[0] = bx;
        destinyarea[1] = dy;
        destinyarea[2] = bw;
        destinyarea[3] = bh;
        s_TilesetLayerLastUpdatedAreaIndex++;
    }

    /**
     * Turns the rectangles repainted this draw from buffer into world coordinates and joins them
     * into box as x0, y0, x1, y1, using layer 0's buffer and camera; box is left untouched when
     * none were recorded.
     */
    public static void Tileset_GetLastUpdatedAreasBoundingBox(int layer, int[] box) {
        int areaCount = s_TilesetLayerLastUpdatedAreaIndex;
        if (areaCount > 0) {
            int buffer_w = s_TilesetLayerInfo[0][7];
            int buffer_h = s_TilesetLayerInfo[0][8];
            int[] info = s_TilesetLayerInfo[0];
            int camx = info[13];
            int camy = info[14];
            int tileW;
            int tileH;
            if (isFlag(0, 256)) {
                tileW = info[2];
                tileH = info[3];
            } else {
                tileW = s_TilesetInfo[2];
                tileH = s_TilesetInfo[5];
            }
            int modX = camx % tileW;
            int modY = camy % tileH;
            // The anchor is the camera floored to the cell grid, and bufferX is where that anchor
            // sits inside the buffer.
            int anchorX = camx - (modX < 0 ? tileW + modX : modX);
            int anchorY = camy - (modY < 0 ? tileH + modY : modY);
            int bufferX;
            if (isFlag(0, 273) && anchorX < 0) {
                bufferX = info[7] + anchorX % info[7];
            } else {
                bufferX = anchorX % info[7];
            }
            int bufferY;
            if (isFlag(0, 290) && anchorY < 0) {
                bufferY = info[8] + anchorY % info[8];
            } else {
                bufferY = anchorY % info[8];
            }
            int[][] areas = s_TilesetLayerLastUpdatedArea[0];
            int[] first = areas[0];
            // A rectangle left of bufferX lies past the wrap, so a buffer width is added. Example:
            // anchor 960 at bufferX 96 in an 864 buffer: a rectangle at 20 maps to 20 + 960 - 96 +
            // 864 = 1748.
            box[0] = first[0] + anchorX - bufferX;
            if (first[0] < bufferX) {
                box[0] += buffer_w;
            }
            box[1] = first[1] + anchorY - bufferY;
            if (first[1] < bufferY) {
                box[1] += buffer_h;
            }
            box[2] = box[0] + first[2];
            box[3] = first[3] + box[1];
            for (int k = 1; k < areaCount; k++) {
                int[] area = areas[k];
                int areaX = area[0] + anchorX - bufferX;
                if (area[0] < bufferX) {
                    areaX += buffer_w;
                }
                int areaY = area[1] + anchorY - bufferY;
                if (area[1] < bufferY) {
                    areaY += buffer_h;
                }
                GLLib.Math_JoinRects(box, areaX, areaY, area[2] + areaX, area[3] + areaY);
            }
        }
    }

    /**
     * Stamps an ASprite frame into a layer's wrapping buffer at world x, y, only where it overlaps
     * rectangles repainted this draw, or everywhere with force. The frame bounds are scaled by
     * effect 18's zoom and adjusted for the transform. ASprite._graphicsWidth and _graphicsHeight
     * are set to the buffer size during the paint and restored afterwards.
     */
    private static void Tileset_PaintToBuffer(int type, int layer, Object data2paint, int palette, int frame, int x, int y, int w, int h, int transform, boolean force) {
        if (isFlag(layer, 4) && (s_TilesetLayerLastUpdatedAreaIndex != 0 || force)) {
            int[] info = s_TilesetLayerInfo[layer];
            int minX = ((ASprite) data2paint).GetFrameMinX(frame);
            int minY = ((ASprite) data2paint).GetFrameMinY(frame);
            int wDim = ((ASprite) data2paint).GetFrameWidth(frame);
            int hDim = ((ASprite) data2paint).GetFrameHeight(frame);
            if (GLLib.PFX_IsEffectEnabled(18)) {
                int pfxZoom = GLLib.s_PFX_params[18][1];
                minX = (minX * pfxZoom) / 100;
                minY = (minY * pfxZoom) / 100;
                wDim = (wDim * pfxZoom) / 100;
                hDim = (hDim * pfxZoom) / 100;
            }
            // Flipping mirrors the bounds: min x 5 with width 20 becomes -25.
            if ((transform & 1) != 0) {
                minX = -minX - wDim;
            }
            if ((transform & 2) != 0) {
                minY = -minY - hDim;
            }
            int offY;
            int spanX;
            // Bit 4 swaps the width and height of the bounds.
            if ((transform & 4) != 0) {
                offY = minX;
                minX = (-minY) - hDim;
                spanX = hDim;
                hDim = wDim;
            } else {
                offY = minY;
                spanX = wDim;
            }
            int ty = Tileset_GetTranslatedOriginY(layer, y);
            int camx = info[13];
            int camy = info[14];
            int tileW;
            int tileH;
            if (isFlag(layer, 256)) {
                tileW = info[2];
                tileH = info[3];
            } else {
                tileW = s_TilesetInfo[2];
                tileH = s_TilesetInfo[5];
            }
            int modX = camx % tileW;
            int modY = camy % tileH;
            int anchorX = camx - (modX < 0 ? tileW + modX : modX);
            int anchorY = camy - (modY < 0 ? tileH + modY : modY);
            int relX = x - anchorX;
            int relY = ty - anchorY;
            // Anchor position inside the buffer, wrapped to non-negative under flags 273 and 290;
            // bostepX and bostepY are the distances from it to the buffer's right and bottom
            // edges.
            int xSource = isFlag(layer, 273) && anchorX < 0 ? info[7] + (anchorX % info[7]) : anchorX;
            int ySource = isFlag(layer, 290) && anchorY < 0 ? info[8] + (anchorY % info[8]) : anchorY;
            int bufX = xSource % info[7];
            int bufY = ySource % info[8];
            int bostepX = info[7] - bufX;
            int bostepY = info[8] - bufY;
            Graphics gTilesetHelper = s_TilesetLayerGraphics[layer][0];
            int bc = GLLib.GetClipX(gTilesetHelper, true);
            int br = GLLib.GetClipY(gTilesetHelper, true);
            int bw = GLLib.GetClipWidth(gTilesetHelper, true);
            int bh = GLLib.GetClipHeight(gTilesetHelper, true);
            int areaCount = !force ? s_TilesetLayerLastUpdatedAreaIndex : 1;
            int sw = info[7];
            int sh = info[8];
            int oldGraphicsWidth = ASprite._graphicsWidth;
            int oldGraphicsHeight = ASprite._graphicsHeight;
            ASprite._graphicsWidth = sw;
            ASprite._graphicsHeight = sh;
            int minx0 = relX + minX;
            int miny0 = relY + offY;
            int maxx0 = minx0 + spanX;
            int maxy0 = miny0 + hDim;
            // Both loops run exactly once.
            for (int startY = 0; startY < 1; startY++) {
                for (int startX = 0; startX < 1; startX++) {
                    if (minx0 <= sw && maxy0 >= 0 && maxx0 >= 0 && miny0 <= sh) {
                        for (int l = areaCount - 1; l >= 0; l--) {
                            int[] updatedarea = null;
                            if (!force) {
                                // only repaint where the frame overlaps a freshly updated area
                                updatedarea = s_TilesetLayerLastUpdatedArea[layer][l];
                                int savex = updatedarea[0] - bufX;
                                if (updatedarea[0] < bufX) {
                                    savex += info[7];
                                }
                                if (minx0 >= updatedarea[2] + savex || maxx0 < savex) {
                                    continue;
                                }
                                int savey = updatedarea[1] - bufY;
                                if (updatedarea[1] < bufY) {
                                    savey += info[8];
                                }
                                if (miny0 >= updatedarea[3] + savey || maxy0 < savey) {
                                    continue;
                                }
                            }
                            // Parts before the wrap are painted at bufX plus the offset, parts
                            // after it at the offset minus bostepX or bostepY, giving up to four
                            // pieces.
                            if (minx0 < bostepX) {
                                if (miny0 < bostepY) {
                                    Tileset_PaintToBuffer_Exec(gTilesetHelper, data2paint, frame, transform, bufX, bufY, bostepX, bostepY, (bufX + minx0) - minX, (bufY + miny0) - offY, w, h, 0, bc, br, bw, bh, updatedarea, force);
                                }
                                if (maxy0 >= bostepY && bufY != 0) {
                                    Tileset_PaintToBuffer_Exec(gTilesetHelper, data2paint, frame, transform, bufX, 0, bostepX, bufY, (bufX + minx0) - minX, (miny0 - offY) - bostepY, w, h, 0, bc, br, bw, bh, updatedarea, force);
                                }
                            }
                            if (maxx0 >= bostepX && bufX != 0) {
                                if (miny0 < bostepY) {
                                    Tileset_PaintToBuffer_Exec(gTilesetHelper, data2paint, frame, transform, 0, bufY, bufX, bostepY, (minx0 - minX) - bostepX, (bufY + miny0) - offY, w, h, 0, bc, br, bw, bh, updatedarea, force);
                                }
                                if (maxy0 >= bostepY && bufY != 0) {
                                    Tileset_PaintToBuffer_Exec(gTilesetHelper, data2paint, frame, transform, 0, 0, bufX, bufY, (minx0 - minX) - bostepX, (miny0 - offY) - bostepY, w, h, 0, bc, br, bw, bh, updatedarea, force);
                                }
                            }
                        }
                    }
                }
            }
            GLLib.SetClip(gTilesetHelper, bc, br, bw, bh, true);
            ASprite._graphicsWidth = oldGraphicsWidth;
            ASprite._graphicsHeight = oldGraphicsHeight;
        }
    }

    /**
     * Only the low byte is stored, so values above 255 wrap.
     */
    private static final void Tileset_SetLayerData(int layer, int l, int idx, int val) {
        s_TilesetLayerData[layer][l][idx] = (byte) val;
    }

    /**
     * Unsigned byte per cell, or with isShort an unsigned 16-bit value read from the two bytes at
     * idx * 2.
     */
    private static int Tileset_GetLayerData(int layer, int l, int idx, boolean isShort) {
        if (isShort) {
            return GLLib.Mem_GetShort(s_TilesetLayerData[layer][l], idx << 1) & 0xffff;
        }
        return s_TilesetLayerData[layer][l][idx] & 0xff;
    }

    /**
     * Cell x, y of a layer's array, stored row by row with the map width in tiles as the row
     * length.
     */
    private static final int Tileset_GetLayerData(int layer, int l, int x, int y) {
        return Tileset_GetLayerData(layer, l, (s_TilesetLayerInfo[layer][2] * y) + x, false);
    }

    /**
     * Loads a resource by path through the wrapper's Utils.
     */
    public static final InputStream GetResourceAsStream(Class className, String path) {
        return Utils.getResourceAsStream(path);
    }

    /**
     * Reads the given index from layer 0's info row.
     */
    public static int Tileset_GetLayerInfo(int layer, int index) {
        return s_TilesetLayerInfo[0][index];
    }

    /**
     * Paints a frame into layer 0's buffer when that layer is buffered, otherwise directly on
     * GLLib.g shifted by layer 0's camera; a zoom other than 100 enables effect 18 around it.
     */
    public static final void Tileset_PaintSpriteFrame(int tile_layer, ASprite spriteTilemap, int spriteid, int x, int y, int flags, boolean drawAsTilesetBuffer) {
        if (s_TilesetZoom != 100) {
            GLLib.PFX_EnableEffect(18, false);
            GLLib.s_PFX_params[18][1] = s_TilesetZoom;
            GLLib.PFX_FreeRotateScale_SetScalePosition(true);
        }
        if (isFlag(0, 4)) {
            Tileset_PaintToBuffer(0, 0, spriteTilemap, 0, spriteid, x, y, 0, 0, 0, false);
        } else {
            spriteTilemap.PaintFrame(GLLib.g, spriteid, x - s_TilesetLayerInfo[0][13], y - Tileset_GetCameraY(0), 0);
        }
        if (s_TilesetZoom != 100) {
            GLLib.PFX_FreeRotateScale_SetScalePosition(false);
            GLLib.PFX_DisableEffect(18, false);
        }
    }

    /**
     * Repaints the part of a buffered layer under world rectangle x, y, w, h, erasing anything
     * stamped there. Fill-mode layers are refilled with their colour inside the buffer region;
     * tile layers convert the rectangle to tiles, clamp it to the buffered range in info 9 to 12
     * and repaint those tiles.
     */
    public static void Tileset_CleanBuffer(int layer, int x, int y, int w, int h) {
        if (isFlag(layer, 4)) {
            if (isFlag(layer, 256)) {
                int[] info = s_TilesetLayerInfo[layer];
                int x0 = info[5];
                int y0 = info[6];
                int x1 = info[7] + x0;
                int y1 = y0 + info[8];
                int ex = x + w;
                int ey = y + h;
                if (ey > y0 && y1 > y && ex > x0 && x1 > x) {
                    // Clips to the buffer region's left and top; the right and bottom are clipped
                    // in the call.
                    if (x < x0) {
                        w -= x0 - x;
                        x = x0;
                    }
                    if (y < y0) {
                        h -= y0 - y;
                        y = y0;
                    }
                    Tileset_UpdateEmpyTilemapBuffer(layer, x, y, ex > x1 ? x1 - x : w, ey > y1 ? y1 - y : h);
                }
            } else {
                int[] info = s_TilesetLayerInfo[layer];
                int x0 = info[9] * s_TilesetInfo[2];
                int y0 = info[10] * s_TilesetInfo[5];
                int x1 = info[7] + x0;
                int y1 = info[8] + y0;
                if (y + h > y0 && y1 > y && x + w > x0 && x1 > x) {
                    // Negative positions are floored to their tile by subtracting one tile before
                    // dividing, as in Tileset_Draw.
                    if (x < 0) {
                        x -= s_TilesetInfo[2];
                    }
                    if (y < 0) {
                        y -= s_TilesetInfo[5];
                    }
                    int layerx = x / s_TilesetInfo[2];
                    int layery = y / s_TilesetInfo[5];
                    int lastx = (x + w - 1) / s_TilesetInfo[2];
                    int lasty = (y + h - 1) / s_TilesetInfo[5];
                    if (layerx < info[9]) {
                        layerx = info[9];
                    }
                    if (layery < info[10]) {
                        layery = info[10];
                    }
                    int endx = lastx > info[11] ? info[11] : lastx;
                    int endy = lasty > info[12] ? info[12] : lasty;
                    Tileset_UpdateBuffer(s_TilesetLayerGraphics[layer][0], layer, layerx, layery, endx - layerx, endy - layery, 0, 0);
                }
            }
        }
    }

}
