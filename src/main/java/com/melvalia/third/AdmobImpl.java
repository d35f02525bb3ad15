package com.melvalia.third;

import com.google.android.gms.ads.reward.RewardItem;

import javax.microedition.midlet.MIDlet;

/**
 * The game's side of the rewarded video: MIDlet forwards the seven callbacks of its
 * RewardedVideoAd here. It follows the video's state, keeps the reward a watched video gives until
 * the game takes it (TakeReward), and asks MIDlet for a new video (LoadVideo) only when none is
 * loading, ready or showing: a failed load or a closed video allows a new load.
 */
public class AdmobImpl
{
	public static final int VIDEO_NONE = 0;
	public static final int VIDEO_LOADING = 1;
	public static final int VIDEO_READY = 2;
	public static final int VIDEO_OPENED = 3;
	public static final int VIDEO_PLAYING = 4;

	public static volatile int s_videoState = VIDEO_NONE;
	public static volatile int s_lastLoadError = 0;
	public static volatile boolean s_leftApplication = false;	// the player left the game from the video

	private static int s_rewardAmount = 0;

	/** Called by MIDlet once its rewarded video is made and its first load asked. */
	public static void create()
	{
		MIDlet midlet = MIDlet.s_instStart;
		s_videoState = (midlet != null && midlet.mOnLoad) ? VIDEO_LOADING : VIDEO_NONE;
		s_lastLoadError = 0;
		s_leftApplication = false;
	}

	/** Asks MIDlet for a new video when none is loading, ready or showing; true when asked. */
	public static boolean LoadVideo()
	{
		final MIDlet midlet = MIDlet.s_instStart;
		if (midlet == null || s_videoState != VIDEO_NONE) {
			return false;
		}
		s_videoState = VIDEO_LOADING;
		midlet.runOnUiThread(new Runnable() {
			public void run() {
				midlet.loadRewardedVideoAd();
			}
		});
		return true;
	}

	/** The reward amount kept since the last call, then cleared. */
	public static synchronized int TakeReward()
	{
		int amount = s_rewardAmount;
		s_rewardAmount = 0;
		return amount;
	}

	public static synchronized void onRewarded(RewardItem reward)
	{
		s_rewardAmount += reward.getAmount();
	}

	public static void onRewardedVideoAdLeftApplication()
	{
		s_leftApplication = true;
	}

	public static void onRewardedVideoAdClosed()
	{
		s_videoState = VIDEO_NONE;
	}

	public static void onRewardedVideoAdFailedToLoad(int errorCode)
	{
		s_lastLoadError = errorCode;
		s_videoState = VIDEO_NONE;
	}

	public static void onRewardedVideoAdLoaded()
	{
		s_videoState = VIDEO_READY;
	}

	public static void onRewardedVideoAdOpened()
	{
		s_leftApplication = false;
		s_videoState = VIDEO_OPENED;
	}

	public static void onRewardedVideoStarted()
	{
		s_videoState = VIDEO_PLAYING;
	}
}
