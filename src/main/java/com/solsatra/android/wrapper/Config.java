package com.solsatra.android.wrapper;

public class Config
{
    /* Class members */
    // The Game started?
    public static boolean Start = false;
    // The time, in ms, between game screen and splash screen calls 
    public static int callOnCreateTime  = 0;

    // true if you want to use system's GLSurfaceView (the wrapper will use your game's GLSurfaceView)
    public static boolean use_system_GLSurfaceView = false;

    // Specify what orientation you want your MainActivity to be. Use one of Android's constants 
    public static String Orientation = "sensorLandscape";
	
	// True if Single axis auto align is needed
	public static boolean use_Single_axis_auto_align = false;
	
	// True if Multiple axis auto align is needed
	public static boolean use_Multiple_axis_auto_align = false;

    public static int HDIDFV_UPDATE = 0;

    // This flag is set to true in order to activate phd related options for wphone 830x
    public static boolean USE_WP8_PHD = false;

	//is debug mode ?
	public static boolean IS_DEBUG_MODE = false;

    public static boolean LOWER_PROFILE_KITKAT = false;

	//use Platfrom feed price + discount
	public static boolean USE_GL_SHOP_PRICE_DISCOUNT = false;

	// use refresh feed after 30 minutes
    public static boolean USE_REFRESH_FEED_AFTER_30_MINUTES = false;

    // use “com.solsatra.android.” + GAME_NAME + “.be.gps” as target for OpenUDID only if explicit called from wrapper
    public static boolean GAME_USE_PACKAGE = false;

    // use “com.solsatra.android.” + GLLIB_NAME + “.be.gps” as target for OpenUDID only if explicit called from wrapper
    public static boolean GLLIB_USE_PACKAGE = false;

	// The Carrier we have (e.g Conf.m_CARRIER = Conf.STR_EOP)
	public static String m_CARRIER = "";
	
	// True if Game should use IGP code when sending pixel and not use the default one
	public static boolean m_USE_IGP_CODE_FROM_FILE = false;

	// These MUST be changed if you want to get Game tracks
	public static boolean m_GAME_FREEMIUM = false;
	public static String m_STR_GGC_GAME_CODE = "";
	
	// Wrapper logs are done only if at least one of the following variables is defined.
	// The logs will be done only for the defined operator
	public static String m_SUPPORT_OPERATOR_TARGET = "";
	public static String m_SHOP_OPERATOR_TARGET    = "";
	
	// New Version AutoUpdate service
    public static boolean m_AUTOUPDATE_NEW_VERSION_COUNTER = false;
    public static boolean m_AUTOUPDATE_WIFI_ONLY = false;
    public static String m_AUTOUPDATE_API_LEVEL = "";
    public static boolean m_AUTOUPDATE_LIVE_VERSION = false;
	
	// set to true in order to move the recordstores to external card
	public static boolean move_recordstores_to_sdcard = false;
	
	// set to true in order to move the sounds folder to external card
	public static boolean move_sounds_to_sdcard = false;
	
	//Move facebook_avatars to sd card
	public static boolean move_facebook_avartas_to_sdcard = false;
	
	// set to true in order to move the recordstore from sdcard to internal location
	public static boolean move_recordstores_to_internal_storage = false;
	
	// Open browser instead of showing notification for first download for operator EOP and game priority
	public static boolean m_OPEN_BROWSER_PRIORITY = false;

	// Keep a backup of the rms: 0: never, 1: always, 2: if saved age failed
	public static int m_keepBackupRMS = 0;
	
	// Check if the game that the user wants to download is needed or not
	public static boolean    	m_CHECK_NEEDED_GAME 			 = false;
	public static String     	m_STR_SUPPORTED_PACKAGE_NAME 	 = "";
	public static String     	m_STR_SUPPORTED_GAME_NAME 		 = "";
	
	// Start wrapper directly without launch screen
	public static boolean m_USE_LOW_PROFILE_MENU = false;
}
