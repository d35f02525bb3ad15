/*
 * Holds the JSON key names used by the CRM config parsing and by the saved-state records, so the
 * code that reads and the code that writes spell each key the same way. The fields are public
 * static but not final, so any code can reassign them while running. A new value takes effect for
 * both config input and matching of stored records. Some keys are also written as literals
 * elsewhere, and those literals must stay equal to the values here.
 */
package com.ixlevel.AppKLMF.play.S800x480;

public final class CrmStrings {
	public static String 	k_szID                         = "id";
	public static String    k_szCampaignID                 = "campaign_id";
	public static String    k_szImpressions                = "impressions";
	public static String    k_szPriority                   = "priority";
	public static String    k_szOffline						= "offline";
	public static String	k_szFatigueGroup				= "fatigue_group";		// name of the fatigue group
	public static String	k_szPriorityGroup				= "priority_group";		// name of the priority group

	public static String 	k_szFrequency                  	= "frequency";
	public static String    k_szPointcuts                  	= "pointcuts";
	public static String    k_szLimit                      	= "limit";
	/**
	 * Read together for each entry of a fatigue group's limit array; an entry missing either key
	 * makes the whole group invalid.
	 */
	public static String    k_szMax                         = "max";
	/**
	 * CrmFatigueGroup checks for this key through the constant but reads its value with the
	 * literal "interval", so the two must stay the same.
	 */
	public static String    k_szInterval                   	= "interval";

	public static String    k_szType                       	= "type";
	public static String    k_szCategory                   	= "category";

	public static String    k_szPopup                      	= "popup";
	public static String    k_szNotificationIcon            = "show_notification_icon";
	
	public static String    k_szAdNonGamePopups            	= "ad_non_game_popups";
	public static String    k_szAd3rdParty                 	= "ad_3rd_party";

	public static String    k_szGiveObject                 	= "give_object";

	/**
	 * Top-level config key; Initialize hands it to the tracking resync, and
	 * ExtractInfoFromHestiaConfig reads browser_history, installed_apps and disabled_events from
	 * it.
	 */
	public static String	k_szTracking					= "tracking";
	public static String	k_szBrowsingHistory				= "browser_history";
	public static String	k_szInstalledApps				= "installed_apps";
	public static String	k_szEnabled						= "enabled";
	
	public static String 	k_szGame						= "game";
	public static String    k_szGeolocation					= "geolocation";
	
	/**
	 * Expected to hold a string array of numeric event ids.
	 */
	public static String	k_szDisabledEvents				= "disabled_events";

	public static String	k_szAds							= "ads";
	public static String	k_szNotificationEndDate			= "notification_end_date";
	public static String	k_szNotificationText			= "notification_text";
	public static String	k_szIcon						= "icon";
	public static String	k_szRedirectType				= "redirect_type";
	public static String	k_szRedirectContent				= "redirect_content";
	public static String	k_szIsBanner					= "is_banner";
	public static String	k_szGLAdsBanner					= "show_ad_banner";
	public static String	k_szGLAdsInterstitial			= "show_ad";
	public static String	k_szGLAdsButton					= "show_ad_button";

	public static String	k_szDisplayTime					= "display_time";
	public static String	k_szCooldown					= "cooldown";
	public static String	k_szLaunchUrl                  	= "launch_url";
	public static String	k_szLaunchStore                	= "launch_store";

	public static String    k_szLogEvent                   	= "log_event";
	public static String    k_szLog                        	= "log";
	public static String    k_szLogName                    	= "log_name";
	public static String    k_szLogStats                   	= "log_stats";


	public static String    k_szCrmActionType				= "crm_action_type";
	public static String	k_szPopupId						= "popup_id";
	public static String	k_szItem						= "item";
	public static String    k_szQuantity					= "quantity";
	public static String    k_szUrl                        	= "url";
	/**
	 * Key for the tag array in the config, and for the joined campaign id in the saved record.
	 */
	public static String	k_szTags						= "tags";
	/**
	 * Key for the payload object of a tracking event, and for the array of action states in the
	 * saved record.
	 */
	public static String	k_szData						= "data";
	/**
	 * Written by CrmFatigueGroup.Serialize and read through this constant by CrmManager, while
	 * CrmFatigueGroup.Deserialize checks the literal "GroupName"; keep them equal.
	 */
	public static String	k_szGroupName					= "GroupName";
	public static String	k_szCampaignList				= "campaign_list";

	/**
	 * Key for both the group definitions in the config and the group impressions in the saved
	 * record.
	 */
	public static String 	k_szFatigueGroups				= "fatigue_groups";
	public static String 	k_szPointcutActions				= "pointcut_actions";

	public static String 	k_szDefaultPrioGroup			= "default_prio_group";

	public static String	k_szStatsName					= "stats_name";
}
