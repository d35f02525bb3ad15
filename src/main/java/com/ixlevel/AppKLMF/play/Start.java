/*
 * Android entry activity that sets static MIDlet, Config, Canvas and Utils options before calling
 * super.onCreate. Unless Utils.IsFullMemory reports true, it then enables immersive mode. When the
 * SMS demo unlocker flag is off, it launches the 800x480 scaled MultipleScreen with "AppKLMF" as
 * its main class and finishes itself. When that flag is on, onResume does the launch instead, and
 * onActivityResult and onDestroy close the activity, onDestroy by exiting the process.
 */
package com.ixlevel.AppKLMF.play;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.solsatra.android.wrapper.Config;
import com.solsatra.android.wrapper.LowProfileListener;
import com.solsatra.android.wrapper.MultipleScreen;
import com.solsatra.android.wrapper.Utils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.BaseActivity;
import javax.microedition.midlet.MIDlet;

public class Start extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers this activity statically before any other setup.
		MIDlet.s_instBuildStart = this;
		Config.Orientation = "sensorLandscape";
		Canvas.setScale(1.0f, 1.0f);
		// Compares two string literals: the single-axis comparison is false and the multiple-axis
		// one is true, so multiple-axis alignment is selected.
		Config.use_Single_axis_auto_align = "Multiple_axis_auto_align".compareTo("Single_axis_auto_align") == 0;
		Config.use_Multiple_axis_auto_align = "Multiple_axis_auto_align".compareTo("Multiple_axis_auto_align") == 0;
		Canvas.setScaleFilter(false);
		Canvas.setUseKeyboard(true);
		// -7 and -8 are passed as the key codes for the back and menu soft keys.
		Canvas.setBackSoftKey(-7);
		Canvas.setMenuSoftKey(-8);

	  
		MIDlet.m_profileApp = false; 
		MIDlet.m_fixedcrashwhenlowbattery = false; 
		MIDlet.m_forceUseDeviceSoundVolume = false; 
		MIDlet.m_stopSoundWhenInterrupt = false;
		MIDlet.m_disableSoundMixing = false;
		MIDlet.m_keepMusicOfPlayer = false;
		MIDlet.m_keepScreenOn = true;
		MIDlet.m_preventIdle = false;
		MIDlet.m_use_destroyApp = false;
		MIDlet.m_MinimumSizeToRun = 5;
		Config.IS_DEBUG_MODE = false;
		Config.use_system_GLSurfaceView = false;
		Config.GAME_USE_PACKAGE = false;
		Config.GLLIB_USE_PACKAGE = false;
		Config.m_OPEN_BROWSER_PRIORITY = true;
		Config.m_USE_LOW_PROFILE_MENU = false;
      
	Utils.STATUS_REQUIRE_HAVE_PHONE = 0;
    Utils.STATUS_REQUIRE_HAVE_STORAGE = 0;
    Utils.STATUS_REQUIRE_HAVE_SMS = 0;
    Utils.STATUS_REQUIRE_HAVE_LOCATION = 0;
    Utils.STATUS_REQUIRE_HAVE_ACCOUNT = 0;
		
		MIDlet.m_useIAP = false;
		MIDlet.m_use_metainf_services = false;
		MIDlet.m_jad_content_move_to_res_raw_content_txt = true; 
		Config.m_CARRIER = "GAND";
		Config.m_USE_IGP_CODE_FROM_FILE = true;
		Config.m_GAME_FREEMIUM = false;
		Config.m_STR_GGC_GAME_CODE = "KLMF";
		Config.m_SUPPORT_OPERATOR_TARGET = "BFLL";
		Config.m_SHOP_OPERATOR_TARGET = "BFLL";
		Config.m_AUTOUPDATE_NEW_VERSION_COUNTER = true;
		Config.m_AUTOUPDATE_WIFI_ONLY = false;
		Config.m_AUTOUPDATE_API_LEVEL = "14.0";
		Config.m_AUTOUPDATE_LIVE_VERSION = true;
		MIDlet.m_enableDemoLocalTimer = false;
		MIDlet.m_killAppOnMinimizeIfDemo = false;
		MIDlet.m_use_tracking_feature = false;
		MIDlet.VERSION = "12300";
		MIDlet.GAME_VERSION_NAME_LETTER = "1.2.3";
		Config.HDIDFV_UPDATE = 0;
		Config.move_recordstores_to_sdcard = false;
		Config.move_sounds_to_sdcard = false;
		Config.move_facebook_avartas_to_sdcard = false;
		Config.move_recordstores_to_internal_storage = false;
	    Config.Start=true;
		 Config.m_keepBackupRMS = 0;
		 MIDlet.m_alwaysRepaint = true;
		// The settings above must be in place before super.onCreate, which runs in both branches.
		// When memory is reported full, setup ends after the base call, with no immersive mode and
		// no launch.
		if (Utils.IsFullMemory(Start.this, "")) 
		{			
				super.onCreate(savedInstanceState);
				return;
		}
		else 
		{
			super.onCreate(savedInstanceState);
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
			{
				Config.LOWER_PROFILE_KITKAT = true;
			}
			LowProfileListener.ActivateImmersiveMode(this);
		
			// Set here, before the checks in this method and the other lifecycle methods read it.
			MIDlet.m_use_multiple_jar=true;
			
			if(!MIDlet.m_use_multiple_jar)
			{
				
			}
			
			
			if(MIDlet.m_useSMSDemoUnlocker == false)
			{
				// The base resolution, main class and scaling must be assigned before
				// MultipleScreen is built. Each "".split(",") yields a one-element array holding
				// "".
				MultipleScreen.SCREEN_BASE_WIDTH = 800;
				MultipleScreen.SCREEN_BASE_HEIGHT = 480;
				MultipleScreen.START_MAIN_CLASS = "AppKLMF";
				MultipleScreen.USE_SCALE = true;	
				
				MultipleScreen s = new MultipleScreen(Start.this, 0.01f, "".split(","), "".split(","), "com.ixlevel.AppKLMF.play");
				s.main(getPackageManager(), ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay());	
				// finish is called once main returns, closing this launcher activity; execution
				// still continues to the assignments below.
				finish();			
			}
								   
			Config.USE_WP8_PHD = false;
						   
			Config.m_STR_SUPPORTED_PACKAGE_NAME = "";
   
			Config.m_STR_SUPPORTED_GAME_NAME = "" ;							  
	   
			Config.m_CHECK_NEEDED_GAME = false ;							
		}
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
	}
	@Override
	protected void onResume() 
	{ 
		super.onResume();
		// Blocks the calling thread for 1000 ms on every resume. Interruption and other exceptions
		// are ignored.
		try {
			Thread.sleep(1000);
		} catch (Exception e) {
		}
		if(!MIDlet.m_use_multiple_jar)
		{

		}
		
		// The launch runs here only when the unlocker flag is on and the activity is not
		// finishing; it uses the same settings as onCreate.
		if(MIDlet.m_useSMSDemoUnlocker && !isFinishing())		
		{
			
			MultipleScreen.SCREEN_BASE_WIDTH = 800;
			MultipleScreen.SCREEN_BASE_HEIGHT = 480;
			MultipleScreen.START_MAIN_CLASS = "AppKLMF";
			MultipleScreen.USE_SCALE = true;	
			
			MultipleScreen s = new MultipleScreen(Start.this, 0.01f, "".split(","), "".split(","), "com.ixlevel.AppKLMF.play");
			s.main(getPackageManager(), ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay());

						
		}
	}
	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if(!MIDlet.m_use_multiple_jar)
		{
			
		}
		if(MIDlet.m_useSMSDemoUnlocker)
		{
			// Request code 274 is echoed back as this activity's result and that child activity is
			// closed. Any result then finishes this activity, and the call is still forwarded to
			// super.
			if (requestCode == 274) 
			{
				setResult(274);
				finishActivity(274);
			}
			
						
			finish();
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		if(!MIDlet.m_use_multiple_jar)
		{
			
		}
		// With the unlocker flag on, System.exit(0) ends the process, so super.onDestroy is not
		// reached in that case.
		if(MIDlet.m_useSMSDemoUnlocker)
		{
			setResult(274);
			finishActivity(274);
			System.exit(0);  
		}
	
		super.onDestroy();
	}

}
