/*
 * Static hooks named after the Activity lifecycle callbacks. All of them are empty except
 * onResume, which hands control to DetectRunningApp. As in the sibling class, only onStop is
 * package-private.
 */
package javax.microedition.midlet;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ixlevel.AppKLMF.play.DetectRunningApp;

public class MIDlet_Child_DetectRunningApp {
	
	static public void onCreate(Bundle savedInstanceState)
	{
	}

	static public void onDestroy()
	{

	}

	static public void onPause()
	{

	}

	static public void onSaveInstanceState(Bundle outState)
	{
	}

	static public void onRestart()
	{
	}

	static public void onResume()
	{
		// On each resume, if DetectRunningApp.m_isExistInvalidApp is already set, it calls
		// createWarningActivity instead of startThread; otherwise it calls startThread.
		if (DetectRunningApp.m_isExistInvalidApp) {
			DetectRunningApp.createWarningActivity();
		}
		else {
			DetectRunningApp.startThread();
		}
	}

	static public void onStart()
	{

	}

	static void onStop()
	{
	}

	static public void onNewIntent(Intent intent)
	{
	}

	static public void onWindowFocusChanged(boolean hasFocus)
	{
	}

	static public void onConfigurationChanged(Configuration newConfig)
	{

	}

	static public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

}
