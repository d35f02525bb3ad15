/*
 * Builds an action from a JSON object and records its impressions. Initialize first reads the
 * fields shared by all types: id, optional settings, impression limits, and a required frequency.
 * It then maps the type string to a numeric code from 6 to 19 and checks the keys that type
 * requires. Every parsed value is copied into m_typeSpecificFields under its JSON key. Serialize
 * and Deserialize move the list of impression values to and from a JSON object. The static
 * s_triggeredPointcutsPerGroup table is shared by every instance and keyed by priority group name.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import java.util.Hashtable;
import java.util.Vector;

public final class CrmAction {
    /**
     * Returns 0 on success and -34 when a required key is missing or any read throws. Fields
     * stored before the failing step stay in the members and the field map, so a failed call can
     * leave the object partly filled.
     */
    public int Initialize(JSonObject object) {
        try {
            // Type-independent fields come first, so an action without an id, frequency or valid
            // limits is rejected before its type is examined.
            if (ExtractTypeIndependentFields(object) == -34) {
                return -34;
            }

            if (object.IsKeyExist(CrmStrings.k_szType)) {
                m_typeString = object.GetString(CrmStrings.k_szType).toString();
                // An unrecognised type string matches no branch, so m_type keeps its previous
                // value, 0 on a fresh object. For example, "foo" stores type 0, reaches the switch
                // default and returns 0. Codes are not assigned in chain order: the notification
                // icon type gets 16, while the three ad types get 17 to 19.
                if (m_typeString.equals(CrmStrings.k_szPopup)) {
                    m_type = 6;
                } else if (m_typeString.equals(CrmStrings.k_szAdNonGamePopups)) {
                    m_type = 7;
                } else if (m_typeString.equals(CrmStrings.k_szAd3rdParty)) {
                    m_type = 8;
                } else if (m_typeString.equals(CrmStrings.k_szGiveObject)) {
                    m_type = 9;
                } else if (m_typeString.equals(CrmStrings.k_szLaunchUrl)) {
                    m_type = 10;
                } else if (m_typeString.equals(CrmStrings.k_szLaunchStore)) {
                    m_type = 11;
                } else if (m_typeString.equals(CrmStrings.k_szLogEvent)) {
                    m_type = 12;
                } else if (m_typeString.equals(CrmStrings.k_szLog)) {
                    m_type = 13;
                } else if (m_typeString.equals(CrmStrings.k_szLogName)) {
                    m_type = 14;
                } else if (m_typeString.equals(CrmStrings.k_szLogStats)) {
                    m_type = 15;
                } else if (m_typeString.equals(CrmStrings.k_szGLAdsBanner)) {
                    m_type = 17;
                } else if (m_typeString.equals(CrmStrings.k_szGLAdsInterstitial)) {
                    m_type = 18;
                } else if (m_typeString.equals(CrmStrings.k_szGLAdsButton)) {
                    m_type = 19;
                } else if (m_typeString.equals(CrmStrings.k_szNotificationIcon)) {
                    m_type = 16;
                }

                // The code is kept in the field map as well as in m_type, so it can be read from
                // either the map or GetActionType.
                m_typeSpecificFields.Put(CrmStrings.k_szCrmActionType, m_type);


                // Add separate code regarding to the type.
                switch (m_type) {
                    case 6:
                        // A popup requires its popup id. The banner flag is optional, defaults to
                        // false, and is stored as the string "true" or "false".
                        String panelId = "";
                        boolean is_banner = false;

                        if (object.IsKeyExist(CrmStrings.k_szPopupId)) {
                            panelId = object.GetString(CrmStrings.k_szPopupId);
                        } else {
                            return -34;
                        }
                        m_typeSpecificFields.Put(CrmStrings.k_szPopupId, panelId);

                        if (object.IsKeyExist(CrmStrings.k_szIsBanner)) {
                            is_banner = object.GetBoolean(CrmStrings.k_szIsBanner);
                        } else {
                            is_banner = false;
                        }
                        m_typeSpecificFields.Put(CrmStrings.k_szIsBanner, String.valueOf(is_banner));
                        break;
                    case 7:
                        // Ad types 7 and 8 only require a tags array. ExtractTags also stores the
                        // joined tags, so a null return means the tags key was absent or
                        // unreadable.
                        if (ExtractTags(object) == null) {
                            return -34;
                        }
                        break;
                    case 8:
                        if (ExtractTags(object) == null) {
                            return -34;
                        }
                        break;
                    case 9:
                        // Giving an object requires both an item and a quantity that
                        // IsIntegerValue accepts. The quantity is re-parsed from its string form,
                        // so a value of 5 is stored as Integer 5.
                        if (object.IsKeyExist(CrmStrings.k_szItem)) {
                            m_typeSpecificFields.Put(CrmStrings.k_szItem, object.GetValue(CrmStrings.k_szItem).toString());
                        } else {
                            return -34;
                        }

                        if (object.IsKeyExist(CrmStrings.k_szQuantity) && object.IsIntegerValue(CrmStrings.k_szQuantity)) {
                            m_typeSpecificFields.Put(CrmStrings.k_szQuantity, new Integer(Integer.parseInt(object.GetValue(CrmStrings.k_szQuantity).toString())));
                        } else {
                            return -34;
                        }
                        break;
                    case 10:
                        // Launching a URL requires the URL key; its value is stored as a string.
                        if (object.IsKeyExist(CrmStrings.k_szUrl)) {
                            m_typeSpecificFields.Put(CrmStrings.k_szUrl, object.GetValue(CrmStrings.k_szUrl).toString());
                        } else {
                            return -34;
                        }
                        break;
                    case 11:
                        // Types 11 to 14 need nothing beyond the type-independent fields.
                        break;
                    case 12:
                        break;
                    case 13:
                        break;
                    case 14:
                        break;
                    case 15:
                        // The stats type reads the URL key but stores its value under the
                        // stats-name key.
                        if (object.IsKeyExist(CrmStrings.k_szUrl)) {
                            m_typeSpecificFields.Put(CrmStrings.k_szStatsName, object.GetValue(CrmStrings.k_szUrl).toString());
                        } else {
                            return -34;
                        }
                        break;
                    case 16:
                        // m_NotificationEndDate : Optional.
                        if (object.IsKeyExist(CrmStrings.k_szNotificationEndDate)) {
                            m_typeSpecificFields.Put(CrmStrings.k_szNotificationEndDate, object.GetValue(CrmStrings.k_szNotificationEndDate).toString());
                        }

                        // Add data fields for Notification type
                        //m_NotificationText : Optional.
                        if (object.IsKeyExist(CrmStrings.k_szNotificationText)) {
                            m_typeSpecificFields.Put(CrmStrings.k_szNotificationText, object.GetValue(CrmStrings.k_szNotificationText).toString());
                        }
                        //m_Icon: Must have
                        if (object.IsKeyExist(CrmStrings.k_szIcon)) {
                            m_typeSpecificFields.Put(CrmStrings.k_szIcon, object.GetValue(CrmStrings.k_szIcon).toString());
                        } else {
                            return -34;
                        }
                        //m_RedirectType: Must have
                        if (object.IsKeyExist(CrmStrings.k_szRedirectType)) {
                            m_typeSpecificFields.Put(CrmStrings.k_szRedirectType, object.GetValue(CrmStrings.k_szRedirectType).toString());
                        } else {
                            return -34;
                        }
                        //m_RedirectContent: Must have
                        if (object.IsKeyExist(CrmStrings.k_szRedirectContent)) {
                            m_typeSpecificFields.Put(CrmStrings.k_szRedirectContent, object.GetValue(CrmStrings.k_szRedirectContent).toString());
                        } else {
                            return -34;
                        }
                        break;
                    case 17: // AdBanner
                        // For the ad types, the category array is read only when the key exists;
                        // any exception from that read ends in -34 through the outer catch.
                        if (object.IsKeyExist(CrmStrings.k_szCategory)) {
                            JSonObject[] categoryArray = object.GetJSonArray(CrmStrings.k_szCategory);
                        }
                        break;
                    case 18: // AdInterstitial
                        if (object.IsKeyExist(CrmStrings.k_szCategory)) {
                            JSonObject[] categoryArray = object.GetJSonArray(CrmStrings.k_szCategory);
                        }
                        break;
                    case 19: // AdButton
                        if (object.IsKeyExist(CrmStrings.k_szCategory)) {
                            JSonObject[] categoryArray = object.GetJSonArray(CrmStrings.k_szCategory);
                        }
                        // The ad button type also requires tags, unlike the banner and
                        // interstitial types.
                        if (ExtractTags(object) == null) {
                            return -34;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                return -34;
            }
        } catch (Exception e) {
            // Catches exceptions from the JSON getters and from ExtractTypeIndependentFields,
            // which declares them, and turns them all into -34.
            return -34;
        }

        return 0;
    }

    /**
     * Only the id, a non-null frequency and well-formed limit entries are required. Each optional
     * field has its own try block, so a missing or malformed value is skipped and its member keeps
     * the constructor default; for example, a missing cooldown stays -2.
     */
    private int ExtractTypeIndependentFields(JSonObject object) throws Exception {
        // set m_id
        try {
            // A failed id read returns -34 before any other field is touched.
            m_id = object.GetString(CrmStrings.k_szID);
            m_typeSpecificFields.Put(CrmStrings.k_szID, m_id);
        } catch (Exception e) {
            return -34;
        }
        try {
            // set m_CampaignID
            m_campaign_id = object.GetString(CrmStrings.k_szCampaignID);
            m_typeSpecificFields.Put(CrmStrings.k_szCampaignID, m_campaign_id);
        } catch (Exception e) {
        }
        try {
            // set m_Priority
            m_priority = object.GetInt(CrmStrings.k_szPriority);
            m_typeSpecificFields.Put(CrmStrings.k_szPriority, m_priority);
        } catch (Exception e) {
        }
        try {
            // set m_IsAvailableOffline
            m_isAvailableOffline = object.GetBoolean(CrmStrings.k_szOffline);
            m_typeSpecificFields.Put(CrmStrings.k_szOffline, String.valueOf(m_isAvailableOffline));
        } catch (Exception e) {
        }
        try {
            // m_FatigueGroupName
            m_fatigueGroupName = object.GetString(CrmStrings.k_szFatigueGroup);

            m_typeSpecificFields.Put(CrmStrings.k_szFatigueGroup, m_fatigueGroupName);
        } catch (Exception e) {
        }

        try {
            // m_PrioGroupName
            m_priorityGroupName = "";

            m_priorityGroupName = object.GetString(CrmStrings.k_szPriorityGroup);
            // The sentinel "no-prio-group" is normalised to an empty group name, the same value
            // used when there is no group and no usable priority.
            if ("no-prio-group".equals(m_priorityGroupName)) {
                m_priorityGroupName = "";
            }

            m_typeSpecificFields.Put(CrmStrings.k_szPriorityGroup, m_priorityGroupName);
            // Registers the group with a count of 0 in the table shared by all instances.
            // Initialising another action in the same group resets that group's count to 0.
            s_triggeredPointcutsPerGroup.put(m_priorityGroupName, new Integer(0));
        } catch (Exception e) {
            // With no readable group, an integer priority places the action in the default group,
            // otherwise it gets an empty group name. For example, {"priority": 3} with no group
            // yields k_szDefaultPrioGroup.
            if (object.IsKeyExist(CrmStrings.k_szPriority) && object.IsIntegerValue(CrmStrings.k_szPriority)) {
                m_priorityGroupName = CrmStrings.k_szDefaultPrioGroup;
            } else {
                m_priorityGroupName = "";
            }
            m_typeSpecificFields.Put(CrmStrings.k_szPriorityGroup, m_priorityGroupName);
            s_triggeredPointcutsPerGroup.put(m_priorityGroupName, new Integer(0));
        }

        // m_Cooldown
        try {
            // Cooldown and display time keep -2 when absent or not readable as integers.
            m_cooldown = object.GetInt(CrmStrings.k_szCooldown);
            m_typeSpecificFields.Put(CrmStrings.k_szCooldown, m_cooldown);
        } catch (Exception e) {
        }

        // m_DisplayTime
        try {
            m_displayTime = object.GetInt(CrmStrings.k_szDisplayTime);
            m_typeSpecificFields.Put(CrmStrings.k_szDisplayTime, m_displayTime);
        } catch (Exception e) {
        }

        // m_Limit and m_Pointcuts are optional, m_Frequency is required
        if (ExtractLimitData(object) == -34) {
            return -34;
        }

        // Frequency only has to yield a non-null value. Errors parsing it as a double, or reading
        // the pointcuts array, are swallowed and do not fail the action.
        if (object.GetValue(CrmStrings.k_szFrequency) != null) {
            //m_Frequency
            try {
                double tempfreq = Double.parseDouble(object.GetValue(CrmStrings.k_szFrequency).toString());
            } catch (Exception e) {
            }

            //pointcuts
            if ((object.IsKeyExist(CrmStrings.k_szPointcuts)) && (object.IsJsonArrayValue(CrmStrings.k_szPointcuts))) {
                try {
                    JSonObject[] categoryArray = object.GetJSonArray(CrmStrings.k_szPointcuts);
                } catch (Exception e) {
                }
            }
        } else {
            return -34;
        }


        return 0;
    }

    /**
     * The limit key is optional. When it holds an array, each entry must contain both max and
     * interval, or the method returns -34, and each entry appends one CrmImpressionLimit. Entries
     * added before a failing one remain. Exceptions from GetInt propagate to Initialize, which
     * returns -34. The vector is cleared only in the constructor, so a second Initialize appends
     * to the limits already present.
     */
    private int ExtractLimitData(JSonObject object) throws Exception {
        if ((object.IsKeyExist(CrmStrings.k_szLimit)) && (object.IsJsonArrayValue(CrmStrings.k_szLimit))) {
            JSonObject[] objectArray = object.GetJSonArray(CrmStrings.k_szLimit);
            CrmImpressionLimit limit;
            for (int i = 0; i < objectArray.length; i++) {
                JSonObject jsonLimit = objectArray[i];
                if ((jsonLimit.GetValue(CrmStrings.k_szMax) == null) || (jsonLimit.GetValue(CrmStrings.k_szInterval) == null)) {
                    return -34;
                }

                limit = new CrmImpressionLimit();
                int nInterval = jsonLimit.GetInt(CrmStrings.k_szInterval);
                int nMax = jsonLimit.GetInt(CrmStrings.k_szMax);
                limit.m_timeInterval = nInterval;
                limit.m_maxImpressions = nMax;

                m_impressionLimits.addElement(limit);
            }
        }

        return 0;
    }

    /**
     * Joins the tags with "-", so ["a","b","c"] becomes "a-b-c", and stores the result in the
     * field map. An empty array gives "", which is non-null and counts as present. Returns null
     * when the key is missing or reading it throws.
     */
    private String ExtractTags(JSonObject crmActionObj) {
        if (crmActionObj.IsKeyExist(CrmStrings.k_szTags)) {
            try {
                String[] strTags = crmActionObj.GetStringArray(CrmStrings.k_szTags);
                String ret = "";

                for (int i = 0, nSize = strTags.length; i < nSize; i++) {
                    if (i != 0) {
                        ret += "-";
                    }
                    ret += strTags[i];
                }

                m_typeSpecificFields.Put(CrmStrings.k_szTags, ret);

                return ret;
            } catch (Exception e) {
            }
        }

        return null;
    }

    public String GetFatigueGroupName() {
        return m_fatigueGroupName;
    }

    /**
     * Returns null when no impressions are held. Otherwise returns an object holding the id from
     * the field map and the impressions as a long array. A failed id read is ignored, and the
     * impressions are still written.
     */
    public JSonObject Serialize() {
        JSonObject jsonObj = null;

        if (m_currentImpressions.size() == 0) {
            return null;
        }

        jsonObj = new JSonObject();

        try {
            jsonObj.Put(CrmStrings.k_szID, m_typeSpecificFields.GetString(CrmStrings.k_szID));
        } catch (Exception e) {
        }

        // Add Impressions
        long[] currentImpArray = new long[m_currentImpressions.size()];

        // Takes each element from the front and parses its string form. The next loop appends the
        // values back, so the vector ends in its original order; [5, 7] yields {5, 7} and stays
        // [5, 7].
        for (int i = 0; i < currentImpArray.length; i++) {
            currentImpArray[i] = Long.parseLong(m_currentImpressions.firstElement().toString());
            m_currentImpressions.removeElementAt(0);
        }

        for (int i = 0; i < currentImpArray.length; i++) {
            m_currentImpressions.addElement(new Long(currentImpArray[i]));
        }

        jsonObj.Put(CrmStrings.k_szImpressions, currentImpArray);

        return jsonObj;
    }

    /**
     * The id check runs only when the input has an id and this action already has a non-empty
     * m_id, so it is skipped before Initialize. On a mismatch it returns -33 without touching the
     * impressions.
     */
    public int Deserialize(JSonObject object) throws Exception {
        if (object.IsKeyExist(CrmStrings.k_szID) && m_id.length() > 0) {
            if (!m_typeSpecificFields.GetString(CrmStrings.k_szID).equals(object.GetString(CrmStrings.k_szID))) {
                return -33;
            }
        }

        // Existing impressions are always cleared first, so a missing or non-long-array
        // impressions key leaves the list empty.
        m_currentImpressions.removeAllElements();

        if ((object.IsKeyExist(CrmStrings.k_szImpressions)) && (object.IsLongArrayValue(CrmStrings.k_szImpressions))) {
            try {
                // A failure partway through is swallowed, keeping the values added before it.
                long[] longArrayObj = object.GetLongArray(CrmStrings.k_szImpressions);

                for (int i = 0; i < longArrayObj.length; i++) {
                    m_currentImpressions.addElement(new Long(longArrayObj[i]));
                }
            } catch (Exception e) {
            }
        }

        return 0;
    }

    public int GetActionType() {
        return m_type;
    }

	/*****/
	// ---------- Members ----------
	/*****/

    private String m_campaign_id;

    // For all CrmActions

    private JSonObject m_typeSpecificFields = new JSonObject();

    private Vector/*<CrmImpressionLimit>*/ m_impressionLimits = new Vector/*<CrmImpressionLimit>*/();   ///<  List of impression limits.
    /**
     * Holds Long values. In this class it is filled by Deserialize and read and rotated by
     * Serialize.
     */
    private Vector/*<Long>*/ m_currentImpressions = new Vector/*<Long>*/(); ///<  Last impressions seen for this CRMAction.
    /**
     * Starts empty so Deserialize skips its id comparison until Initialize has set an id.
     */
    private String m_id = "";       ///<  Unique identifier

    private int m_priority;    ///<  Priority for the CrmAction.

    private String m_priorityGroupName;
    private String m_fatigueGroupName;

    private int m_cooldown;
    private int m_displayTime;

    private boolean m_isAvailableOffline; ///<  Flag that indicates if this CrmAction is available when the game is offline.
    /**
     * Static, so its counts are shared across every action and persist for the life of the class.
     */
    private static Hashtable/*<String, Integer>*/ s_triggeredPointcutsPerGroup = new Hashtable();


    // Add members for different Action Types
    private int m_type;
    private String m_typeString;

    /**
     * m_type is not set here, so it stays 0 until Initialize recognises a type string.
     */
    public CrmAction() {

        // Clear Limit Data
        m_impressionLimits.removeAllElements();

        // Default Priority Group name = ""
        m_priorityGroupName = "";

        m_fatigueGroupName = "";
        m_priority = 0;
        m_isAvailableOffline = true;
        // -2 is the value cooldown and display time keep when the JSON omits them.
        m_cooldown = -2;
        m_displayTime = -2;
    }

}
