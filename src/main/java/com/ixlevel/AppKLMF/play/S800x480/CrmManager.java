/*
 * Parses a CRM JSON configuration into fatigue groups and actions, restores their saved state, and
 * writes that state back when reset. Initialize runs once until ResetCrmManager clears the
 * initialized flag: it resyncs tracking, sorts the tags into a campaign id and may send a tracking
 * event when that id changes, builds fatigue groups before actions, restores persisted state
 * through DeserializeActions, and then reads tracking and game settings. ResetCrmManager saves
 * action and impression state through SerializeActions before clearing the lists. The action list,
 * initialized flag and previous tags are static and so are shared by every instance, while fatigue
 * groups, popup lists and settings belong to each instance.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import com.solsatra.android2d.glot3.TrackingManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class CrmManager {

	private static int			s_language = 0;

	/**
	 * Stops Initialize from parsing again; only ResetCrmManager sets it back to false.
	 */
	private static boolean 			s_IsInitialized = false;
	private static CrmManager   	s_instance      = null;
	/**
	 * CrmAction objects in config order, static and so shared by all instances; Initialize empties
	 * it before refilling it.
	 */
	private static Vector           s_actionList 	= new Vector();
	private static String fileName_popup	= "CRMPopup";
	/**
	 * Sorted tags joined with ", "; stored under the tags key of the saved record.
	 */
	private String          m_campaign_id;

	/**
	 * Campaign id of the last tracking event sent; because it is static and ResetCrmManager leaves
	 * it alone, a later Initialize with the same tag set sends no event.
	 */
	private static String prevTags = "";

	// serialization
	private static String fileName_actionData         = "CRMActionData";

	private boolean                 USE_POPUP_CRM 			= false;
	/**
	 * Set to false on every ExtractInfoFromHestiaConfig call and then taken only from
	 * tracking.installed_apps.enabled.
	 */
	private boolean 				m_isInstalledAppsEnabled = false;
	// popups
	private Vector                  m_popupsNeededList 		= new Vector();
	/**
	 * Holds the same Vector as m_popupsNeededList once ParseActionList ends, so clearing either
	 * one clears both.
	 */
	private Vector                  m_storedPopupsList 		= new Vector();

	// map of <fatigue_group_name, CrmFatigueGroup object>
	private Hashtable				m_fatigueGroups			= new Hashtable();
	private Hashtable				m_bannerFatigueGroups	= new Hashtable();
	private Hashtable 				m_storedBannerIds		= new Hashtable();


	/**
	 * Integer event ids parsed from tracking.disabled_events; cleared whenever that key is present
	 * and then refilled.
	 */
	private Vector					m_trackingInfoDeactivate = new Vector();

	/**
	 * Creates the shared instance on the first call; the constructor is public, so other instances
	 * can exist, and they share all static fields.
	 */
	public static CrmManager GetInstance() {
		if (s_instance == null) {
			s_instance = new CrmManager();
		}

		return s_instance;
	}

	public CrmManager()

	{
	}


	/**
	 * Does nothing unless initialized. Serializing comes before clearing so the saved record holds
	 * current action and impression state; once the groups are cleared, the next Initialize
	 * rebuilds them from config and, when the config has pointcut actions, restores their
	 * impressions.
	 */
	public final void ResetCrmManager() {
		if(s_IsInitialized) {
			SerializeActions();

			// reset action list
			s_actionList.removeAllElements();
			m_popupsNeededList.removeAllElements();
			m_storedPopupsList.removeAllElements();
			m_fatigueGroups.clear();

			s_IsInitialized = false;
		}
	}

	/**
	 * Forwards an event to TrackingManager. The event needs a type and a data object, and only
	 * type 51852 with a campaign list leads to an AddEvent call. Returns false when the manager,
	 * type, data or campaign list is missing, and true otherwise, also when reading the event
	 * throws.
	 */
	private static boolean SendTrackingEvent(JSonObject jo) {
		GLLib.Dbg("Call function: GlotWrapperCallback. Param: " + jo.toString());

		if (TrackingManager.GetManager() == null) {
			GLLib.Dbg("TrackingManager.GetManager(): null");
			return false;
		}

		if (jo.GetValue(CrmStrings.k_szType) == null)
			return false;

		try {
			int type = jo.GetInt(CrmStrings.k_szType);

			if (jo.GetValue(CrmStrings.k_szData) == null)
				return false;

			JSonObject objData = (JSonObject) jo.GetValue(CrmStrings.k_szData);


			switch (type) {
				case 51852:
					if (objData.GetValue(CrmStrings.k_szCampaignList) == null)
						return false;

					TrackingManager.GetManager().AddEvent(type, objData.GetStringArray(CrmStrings.k_szCampaignList));
					break;

				default:
					break;
			}
		}
		catch (Exception e) { }

		return true;
	}

	public boolean IsInstalledAppsEnabled() {
		return m_isInstalledAppsEnabled;
	}
	
	/**
	 * Reads the optional tracking and game sections; returns -34 for a null config and 0
	 * otherwise. Of the values it reads, only installed_apps.enabled and disabled_events are kept
	 * in fields.
	 */
	private int ExtractInfoFromHestiaConfig(JSonObject jsonConfig) throws Exception
	{
		// Cleared first so that a config without the flag turns the feature off instead of keeping
		// an earlier value.
		m_isInstalledAppsEnabled = false;
		
		if(jsonConfig == null)
			return -34;
		
		//look for tracking
			if (jsonConfig.IsKeyExist(CrmStrings.k_szTracking))
			{
				JSonObject tracking = (JSonObject) jsonConfig.GetValue(CrmStrings.k_szTracking);
				if(tracking.IsKeyExist(CrmStrings.k_szBrowsingHistory))
				{
					boolean browsing = false;
					JSonObject bh = (JSonObject) tracking.GetValue(CrmStrings.k_szBrowsingHistory);
					if(bh.IsKeyExist(CrmStrings.k_szEnabled))
					{
						browsing = bh.GetBoolean(CrmStrings.k_szEnabled);
					}
					
				}
				if(tracking.IsKeyExist(CrmStrings.k_szInstalledApps))
				{
					
					JSonObject ia = (JSonObject) tracking.GetValue(CrmStrings.k_szInstalledApps);
					if(ia.IsKeyExist(CrmStrings.k_szEnabled))
					{
						m_isInstalledAppsEnabled = ia.GetBoolean(CrmStrings.k_szEnabled);
					}
				}
					if (tracking.IsKeyExist(CrmStrings.k_szDisabledEvents)) {
						// The old ids are dropped as soon as the key exists, even when its value
						// turns out not to be a string array.
						m_trackingInfoDeactivate.removeAllElements();
						if (tracking.IsKeyExist(CrmStrings.k_szDisabledEvents) &&
							tracking.IsStringArrayValue(CrmStrings.k_szDisabledEvents)) {
							String eventsToDeactivate[] = null;
							// A non-numeric entry makes parseInt throw, which ends the loop and
							// keeps the ids added before it; for example ["12","x","7"] leaves
							// only 12.
							try {
								eventsToDeactivate = tracking.GetStringArray(CrmStrings.k_szDisabledEvents);
								for (int i = 0; i < eventsToDeactivate.length; i++) {
									int eventId = Integer.parseInt(eventsToDeactivate[i]);
									m_trackingInfoDeactivate.addElement(new Integer(eventId));
								}
							}
							catch (Exception e) { }
						}
					}
			}

			//Look for geolocation
			if(jsonConfig.IsKeyExist(CrmStrings.k_szGame))
			{
				JSonObject gm = (JSonObject) jsonConfig.GetValue(CrmStrings.k_szGame);
				if(gm.IsKeyExist(CrmStrings.k_szGeolocation))
				{
						JSonObject geolocation = (JSonObject) gm.GetValue(CrmStrings.k_szGeolocation);
						if(geolocation.IsKeyExist(CrmStrings.k_szEnabled))
						{
							boolean geoloc = geolocation.GetBoolean(CrmStrings.k_szEnabled);
						}
				}
			}
			

			return 0;
	}

	/**
	 * Returns 0 on success, -34 when tags are not a string array or the action list is missing,
	 * the first nonzero code from an action's Initialize, or -44 when anything else throws; in
	 * each nonzero case s_IsInitialized stays false. Once initialized, later calls return 0
	 * without parsing.
	 */
	public final int Initialize(String actionList, boolean bDownloadedInfo) {
		int nRes = 0;

		if (!s_IsInitialized) {

			m_popupsNeededList.removeAllElements();
			m_storedPopupsList.removeAllElements();
			// parse the json configuration

			try {
				JSonObject jsonObject = new JSonObject(actionList);

				// resync the deactivated tracking events
				if (jsonObject.IsKeyExist(CrmStrings.k_szTracking)) {
					// The resync runs only when a TrackingManager exists; the tracking section is
					// read again later by ExtractInfoFromHestiaConfig either way.
					if (TrackingManager.GetManager() != null) {
						TrackingManager.GetManager().ResyncDeactivatedEvents(jsonObject.GetString(CrmStrings.k_szTracking));
					}
				}

				if (jsonObject.IsKeyExist(CrmStrings.k_szTags)) {
					String[] arr = null;

					// throws exception if not array
					try {
						arr = jsonObject.GetStringArray(CrmStrings.k_szTags);
					}
					catch (Exception e) {
						return -34;
					}

					if (arr != null && arr.length > 0) {
						// sort
						for (int i = 0; i < arr.length - 1; i++) {
							for (int j = i + 1; j < arr.length; j++) {
								if (arr[i].compareTo(arr[j]) > 0) {
									String s = arr[i];
									arr[i] = arr[j];
									arr[j] = s;
								}
							}
						}

						m_campaign_id = "";
						for (int i = 0; i < arr.length; i++) {
							if (i != 0) {
								m_campaign_id += ", ";
							}

							m_campaign_id += arr[i];
						}

						// Only downloaded configurations can send the event, and only when the id
						// differs from prevTags; tags b,a and then a,b both give "a, b", so the
						// second download sends nothing.
						if (bDownloadedInfo) {
							boolean bTrackEvent = true;

							if (prevTags.equals(m_campaign_id)) {
								bTrackEvent = false;
							}
							else {
								prevTags = m_campaign_id;
							}

							if (bTrackEvent) {
								JSonObject trackingEvent = new JSonObject();
								trackingEvent.Put(CrmStrings.k_szType, 51852);

								JSonObject eventData = new JSonObject();
								// The sorted array is sent as the campaign list, not the joined
								// string.
								eventData.Put(CrmStrings.k_szCampaignList, arr);

								trackingEvent.Put(CrmStrings.k_szData, eventData);

								SendTrackingEvent(trackingEvent);
							}
						}
					}

				}


				if (jsonObject.IsKeyExist(CrmStrings.k_szFatigueGroups)) {
					// Fatigue groups are parsed before the actions, so they are already in
					// m_fatigueGroups when ParseActionList looks them up by name.
					s_actionList.removeAllElements();
					JSonObject fatigueGroups[] = null;
					try {
						fatigueGroups = jsonObject.GetJSonArray(CrmStrings.k_szFatigueGroups);
					}
					catch (Exception e) { }
					// A missing or non-array value leaves fatigueGroups null, and
					// ParseFatigueGroupList returns -34; Initialize goes on whatever that result
					// is.
					ParseFatigueGroupList(fatigueGroups);
				}

				if (jsonObject.IsKeyExist(CrmStrings.k_szPointcutActions)) {
					// pointcut definitions
					JSonObject jsonObjectPd = null;
					try {
						jsonObjectPd = new JSonObject(	"{\"pointcut_definitions\":{" +
								" \"launch\":[{\"p\":\"first_time\"}, {\"p\":\"resumed\"}]," +
								"\"pause\":[]," +
								"\"enter_section\":[{\"p\":\"section\"}]," +
								"\"purchase\":[{\"p\":\"item\"}, {\"p\":\"quantity\"}, {\"p\":\"store\"}]," +
								"\"level_up\":[{\"p\":\"level\"}]," +
								"\"start_mission\":[{\"p\":\"mission\"}]," +
								"\"abort_mission\":[{\"p\":\"mission\"}]," +
								"\"finish_mission\":[{\"p\":\"mission\"},{\"p\":\"success\"}]," +
								"\"unlock_achievement\":[{\"p\":\"trophy\"},{\"p\":\"first_time\"}]," +
								"\"resource_empty\":[{\"p\":\"item\"}]}}");
					}
					catch (Exception e) { }

					s_actionList.removeAllElements();
					JSonObject[] actions = null;
					try {
						actions = jsonObject.GetJSonArray(CrmStrings.k_szPointcutActions);
					}
					catch (Exception e) { }

					// A failing action returns before the saved state is restored and before the
					// initialized flag is set.
					nRes = ParseActionList(actions);
					if (nRes != 0)
						return nRes;

					// restore info from the last session
					DeserializeActions();
				}
				// read tracking and game settings
				
				ExtractInfoFromHestiaConfig(jsonObject);

				// Reached only when no earlier step returned or threw, so a failed call lets the
				// next call parse again.
				s_IsInitialized = true;

			} catch (Exception ex) {
				nRes = -44;
			}
		}
		return nRes;
	}

	/**
	 * Builds a CrmFatigueGroup for each entry and stores it by name, so a repeated name replaces
	 * the earlier group. The first null or invalid entry stops the loop with -34, and groups
	 * already added stay in the map.
	 */
	private int ParseFatigueGroupList(JSonObject[] fatigueGroups) {
		if(fatigueGroups == null)
			return -34;
		for (JSonObject fg : fatigueGroups) {
			if (fg == null) {
				return -34;
			} else {
				//Get the fatigue group name, the impression limits, because if any of them are not available, then the fatigue group is not initialized
				CrmFatigueGroup group = new CrmFatigueGroup(fg);

				// m_isValid is false when the name is missing, a limit lacks max or interval, or
				// reading the entry threw.
				if (!group.m_isValid) {
					return -34;
				} else {
					// add fatigue group to the group list
					m_fatigueGroups.put(group.m_fGroupName, group);
				}
			}
		}
		return 0;
	}

	/**
	 * Initializes one CrmAction for each non-null entry and appends it to s_actionList, skipping
	 * null entries. The first action whose Initialize returns nonzero stops the loop with that
	 * code and is not added.
	 */
	private int ParseActionList(JSonObject[] jsonActionList) {

		int ret_code = 0;
		// parse categories
		if (jsonActionList == null) {
			return -34;
		}

		for (int i = 0; i < jsonActionList.length; i++) {

			if (jsonActionList[i] != null) {
				CrmAction action = new CrmAction();

				ret_code = action.Initialize(jsonActionList[i]);

				//get a link to the fatigue group of the current action
				if(!action.GetFatigueGroupName().equals("")) {
					String fatigueName = action.GetFatigueGroupName();
					if (m_fatigueGroups.containsKey(fatigueName)) {
						CrmFatigueGroup fGroup = (CrmFatigueGroup)m_fatigueGroups.get(fatigueName);
					}
				}
				if (ret_code != 0) {
					return ret_code;
				}

				s_actionList.addElement(action);

				if (action.GetActionType() == 7) {
				}
			}
		}

		Vector popupsToRemove = new Vector();
		for (int i = 0; i < m_storedPopupsList.size(); i++) {
			String id = (String) m_storedPopupsList.elementAt(i);
			boolean bExists = false;
			for (int j = 0; j < m_popupsNeededList.size(); j++) {
				String id2 = (String) m_popupsNeededList.elementAt(j);
				if (id.equals(id2)) {
					bExists = true;
				}
			}

			if (!bExists) {
				popupsToRemove.addElement(id);
			}
		}

		// From here on both popup fields refer to one Vector.
		m_storedPopupsList = m_popupsNeededList;

		return ret_code;
	}

	/**
	 * Writes one record under fileName_actionData: the campaign id under tags, the non-null action
	 * states under data, and each fatigue group's name and impression times under fatigue_groups.
	 * An empty array is left out, so its key is absent when read back. Returns -32 when the write
	 * throws and 0 otherwise.
	 */
	private int SerializeActions() {
		JSonObject jo = new JSonObject();

		// -------------- Action data -------------- //

		// Add campaign id
		try {
			jo.Put(CrmStrings.k_szTags, m_campaign_id);
		}
		catch(Exception e) { }

		Vector actions = new Vector();
		for (int j = 0; j < s_actionList.size(); j++) {
			JSonObject data = ((CrmAction)(s_actionList.elementAt(j))).Serialize();
			if (data != null) {
				actions.addElement(data);
			}
		}


		if (actions.size() > 0) {
			JSonObject data[] = new JSonObject[actions.size()];
			for (int j = 0; j < actions.size(); j++) {
				data[j] = (JSonObject)actions.elementAt(j);
			}

			jo.Put(CrmStrings.k_szData, data);
		}

		// ---------- Fatigue groups data -------------//
		Vector groups = new Vector();
		// Hashtable gives no fixed order, which does no harm because DeserializeActions matches
		// groups by name.
		for (Enumeration e = m_fatigueGroups.elements() ; e.hasMoreElements() ;) {
			JSonObject group = ((CrmFatigueGroup)e.nextElement()).Serialize();
			if (group != null) {
				groups.addElement(group);
			}
		}
		if (groups.size() > 0) {
			JSonObject[] arrGroups = new JSonObject[groups.size()];
			for (int i=0; i<groups.size(); i++) {
				arrGroups[i] = (JSonObject)groups.elementAt(i);
			}
			jo.Put(CrmStrings.k_szFatigueGroups, arrGroups);
		}

		try {
			GLLib.Rms_Write(fileName_actionData, jo.toString().getBytes());
		}
		catch (Exception e) {
			return -32;
		}

		return 0;
	}

	/**
	 * Reads the record written by SerializeActions; returns -33 when nothing is stored or parsing
	 * throws. Every current action is handed every saved action entry, so each
	 * CrmAction.Deserialize has to pick out its own. Saved groups are matched to groups from the
	 * current config by GroupName, and saved groups that are not in the config are skipped.
	 */
	private int DeserializeActions() {
		byte data[] = null;
		if ( (data = GLLib.Rms_Read(fileName_actionData)) == null) {
			return -33;
		}

		// Decodes with the platform default charset, the same one getBytes uses when
		// SerializeActions writes.
		String szData = new String(data);
		JSonObject jsonObject = null;
		JSonObject[] actionData = null;
		JSonObject[] fgData = null;

		try {
			jsonObject = new JSonObject(szData);

			if (jsonObject.IsKeyExist(CrmStrings.k_szData)) {
				try {
					actionData = jsonObject.GetJSonArray(CrmStrings.k_szData);
				}
				catch (Exception e) {
					actionData = null;
				}
				if (actionData != null) {
				for (int i = 0; i < s_actionList.size(); i++) {
					CrmAction obj = (CrmAction) s_actionList.elementAt(i);

					for (int j = 0; j < actionData.length; j++) {
						obj.Deserialize(actionData[j]);
					}

					s_actionList.setElementAt(obj, i);
				}
				}
			}

			if (jsonObject.IsKeyExist(CrmStrings.k_szFatigueGroups)) {
				try {
					fgData = jsonObject.GetJSonArray(CrmStrings.k_szFatigueGroups);
				}
				catch (Exception e) { }
				
				for(int i =0; i < fgData.length; i++) {
					JSonObject jo = fgData[i];
					String groupName = jo.GetString(CrmStrings.k_szGroupName);
					if (m_fatigueGroups.containsKey(groupName)) {
						CrmFatigueGroup fgroup = (CrmFatigueGroup) m_fatigueGroups.get(groupName);
						// Replaces the group's impression list with the saved times; the put then
						// stores the same object again under its name.
						fgroup.Deserialize(jo);
						m_fatigueGroups.put(groupName, fgroup);
					}
				}
			}
		}
		catch (Exception e) {
			return -33;
		}



		return 0;
	}

}   //CrmManager
