/*
 * A base Android Activity that finishes every open instance of itself when one of them calls
 * closeAllActivities. It does this with a broadcast receiver, registered in onCreate and removed
 * in onDestroy. On resume, unless MIDlet.m_keepMusicOfPlayer is set, it requests music-stream
 * audio focus if music is already active. The AudioManager is fetched lazily from
 * Utils.getContext() and shared by onResume, isUserMusicActive and stopAllSound.
 */
package javax.microedition.midlet;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;

import com.solsatra.android.wrapper.Utils;

public class BaseActivity extends Activity
{
	/**
	 * The action string is shared by the sender and the receiver, so the filter and the check in
	 * onReceive must use this exact value.
	 */
	public static final String FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION = "com.solsatra.android.wrapper.FISH_ALL_ACTIVITIES_RUNNING"	+ ".com.ixlevel.AppKLMF.play";

	/**
	 * Built once when the class loads, from the action constant above.
	 */
	public static final IntentFilter INTENT_FILTER = createIntentFilter();
	private BroadcastReceiver baseActivityReceiver = new BaseActivityReceiver();

	/**
	 * Records whether the receiver is registered, so unregisterReceiver is called at most once for
	 * each registration.
	 */
	private boolean isRegis = false;

	public class BaseActivityReceiver extends BroadcastReceiver
	{

		/**
		 * Finishes this activity when the close-all broadcast arrives.
		 */
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// Checks the action again, even though the filter only lets this one action through.
			if(action.equals(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION))
			{
				finish();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		isRegis = false;
		super.onCreate(savedInstanceState);

		// This registration is paired with the removal in onDestroy.
		registerBaseActivityReceiver();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Skipped when MIDlet.m_keepMusicOfPlayer is set, or when no context exists yet to get the
		// AudioManager from.
		if(!MIDlet.m_keepMusicOfPlayer && Utils.getContext() != null)
		{
			if(am == null)
				am = (AudioManager)Utils.getContext().getSystemService(Context.AUDIO_SERVICE);

			if(am.isMusicActive())
			{
				// The listener ignores focus changes, so this request only claims AUDIOFOCUS_GAIN
				// on the music stream.
				am.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener()
				{
					public void onAudioFocusChange(int focusChange)
					{
					}
				},AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Guarded by isRegis, so a second call, or a call without an earlier registration, does
		// nothing.
		unRegisterBaseActivityReceiver();

	}

	private static IntentFilter createIntentFilter()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
		return filter;
	}

	protected void registerBaseActivityReceiver()
	{
		isRegis = true;
		registerReceiver(baseActivityReceiver, INTENT_FILTER);
	}

	protected void unRegisterBaseActivityReceiver()
	{
		if(isRegis)
		{
			isRegis = false;
			unregisterReceiver(baseActivityReceiver);
		}
	}

	public void closeAllActivities()
	{
		// Every live BaseActivity that has registered for this action gets the broadcast and
		// finishes, including the one that sent it.
		sendBroadcast(new Intent(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION));
	}

	/**
	 * Returns whether music is currently playing; false if the audio service
	 * cannot be queried.
	 */
	public boolean isUserMusicActive()
	{
		// This stays false if Utils.getContext() returns null or any call throws, because the
		// exception is swallowed.
		boolean bUserMusicActive = false;
		try
		{
			if(am == null)
				am = (AudioManager)Utils.getContext().getSystemService(Context.AUDIO_SERVICE);

			bUserMusicActive = am.isMusicActive();

		}catch(Exception e)
 {
		}

		return bUserMusicActive;
	}

	/**
	 * Whichever of onResume, isUserMusicActive or stopAllSound runs first with a context available
	 * sets this field.
	 */
	private AudioManager am;

	public void stopAllSound()
	{
		try
		{
			if(am == null)
				am = (AudioManager)Utils.getContext().getSystemService(Context.AUDIO_SERVICE);
			// Does the same focus request as onResume but skips the m_keepMusicOfPlayer check, and
			// swallows any exception.
			if(am.isMusicActive())
			{
				am.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener()
				{
					public void onAudioFocusChange(int focusChange)
					{
					}
				},AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			}
		}catch(Exception e)
 {
		}
		;
	}

}
