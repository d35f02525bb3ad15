package com.ixlevel.AppKLMF.play.S800x480;

import java.util.Vector;

public class CrmFatigueGroup {
	String  m_fGroupName;			// name of the fatigue group
	private long m_largestTimeInterval;
	boolean m_isValid;
	//each element is a CrmImpressionLimit
	private Vector  m_groupImpressionLimits;
	private Vector  m_currentImpressions;   // timestamps of the impressions

	public CrmFatigueGroup(JSonObject jsonFatigueGroup)
	{
		m_largestTimeInterval=0;
		m_isValid=false;
		m_groupImpressionLimits=new Vector();
		m_currentImpressions=new Vector();
		try {
		InitializeFatigueGroup(jsonFatigueGroup);

		} catch (Exception e) { }

	}

	public int InitializeFatigueGroup(JSonObject jsonFatigueGroup) throws Exception {
		int ret_code=0;
		if(jsonFatigueGroup.IsKeyExist("name"))
		{
			m_fGroupName = jsonFatigueGroup.GetString("name");

			JSonObject limits[] = jsonFatigueGroup.GetJSonArray("limit");
			if(limits.length>0)
			{
				for (int i = 0; i < limits.length; i++)  {
					JSonObject fg = limits[i];
					if (fg.IsKeyExist(CrmStrings.k_szMax) && fg.IsKeyExist(CrmStrings.k_szInterval)) {
						int max = fg.GetInt(CrmStrings.k_szMax);
						int interval = fg.GetInt("interval");

						CrmImpressionLimit limit=new CrmImpressionLimit();

						limit.m_timeInterval=interval;
						limit.m_maxImpressions=max;
						if(limit.m_timeInterval>m_largestTimeInterval)
							m_largestTimeInterval=limit.m_timeInterval;

						m_groupImpressionLimits.addElement(limit);

					}
					else
					{
						return -34;
					}
				}
			}
			m_isValid=true;
		}
		else
			ret_code=-34;
		return ret_code;
	}

	public boolean CanBeTriggered(long currentTime) {
		DeleteExpiredImpressions(currentTime);

		for(int  i=0;i<m_groupImpressionLimits.size();i++)
		{
			CrmImpressionLimit limit=(CrmImpressionLimit)m_groupImpressionLimits.elementAt(i);
			if(limit.m_maxImpressions > m_currentImpressions.size()) {
				continue;
			}else
			{
				long l = m_currentImpressions.size()-1-(limit.m_maxImpressions-1);// index of the m_maxImpressions-th most recent impression
				if (l >= 0 && l < m_currentImpressions.size())
				{
					long lastImpress=Long.parseLong(m_currentImpressions.elementAt((int)l).toString());
					//if the requirements of one of the impression limits of this group is not true, then return false
					if((currentTime-lastImpress)<limit.m_timeInterval)
					{
						return false;
					}
				}

			}
		}

		return true;
	}

	public void SetImpression(long currentTime) {
		m_currentImpressions.addElement(new Long(currentTime));
	}

	public void DeleteExpiredImpressions(long currentTime) {
		//delete from the impression list those impressions that are expired

		for(int  i=0;i<m_currentImpressions.size();i++)
		{
			long crtImp=Long.parseLong(m_currentImpressions.elementAt(i).toString());
			if(IsImpressionExpired(crtImp,currentTime))
			{
				m_currentImpressions.removeElementAt(i);
				--i;
			}
		}
	}
	/*******************************************************************************
	 * @brief Serialize the current fatigue group in a Json object (group name and impressions)
	 * @return JSonObject containing the info about this fatigue group
	 ********************************************************************************/
	public final JSonObject Serialize() {
		JSonObject jsonOut = new JSonObject();
		jsonOut.Put(CrmStrings.k_szGroupName,m_fGroupName);

		//add all the impressions
		Object [] impressions=new Object[m_currentImpressions.size()];
		for(int i=0;i<m_currentImpressions.size();i++) {
			impressions[i]=m_currentImpressions.elementAt(i).toString();
		}
		jsonOut.Put("ImpressionArray",impressions);
		return jsonOut;
	}
	/*******************************************************************************
	 * @brief Deserialize a Json object representing a fatigue group (group name and impressions)
	 * @param[in] tempJsonObject - the Json object that is to be deserialized
	 * @return 0 on success, -34 if the group name is missing or does not match
	 * @note The group name should match, so if the fatigueGroup is "myfatigue1", the tempJsonObject should contain in the "GroupName" field "myfatigue1"
	 ********************************************************************************/
	public final int Deserialize(JSonObject tempJsonObject) throws Exception {
		int ret_code = 0;
		if(tempJsonObject.GetValue("GroupName") == null ||
				!tempJsonObject.GetString("GroupName").equals(m_fGroupName))
		{
			return -34;
		}
		long longArray[] = tempJsonObject.GetLongArray("ImpressionArray");

		int noCrtImp = longArray.length;
		m_currentImpressions.removeAllElements();
		for(int n = 0; n < noCrtImp; n++)
		{
			long crtImp = longArray[n];
			m_currentImpressions.addElement(new Long(crtImp));
		}
		return ret_code;
	}

	private boolean IsImpressionExpired(long impressionTime, long currentTime)
	{
		long timeSpan=currentTime-impressionTime;
		if(timeSpan>m_largestTimeInterval)
			return true;
		return false;
	}

}// end CrmFatigueGroup
