/*
 * Static hooks named after the Activity lifecycle callbacks, each with an empty body, so
 * forwarding those events here has no effect. Only onStop is package-private, so only code in
 * javax.microedition.midlet can call it.
 */
package javax.microedition.midlet;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public  class MIDlet_Child {
	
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
