/*
 * Holds one impression cap: at most m_maxImpressions within m_timeInterval, both zero by default.
 */
package com.ixlevel.AppKLMF.play.S800x480;

public final class CrmImpressionLimit {
	public int 				m_maxImpressions;
	public int 				m_timeInterval;

	public CrmImpressionLimit()
	{
		m_timeInterval=0;
		m_maxImpressions=0;
	}

};
