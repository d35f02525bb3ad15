// Stand-in for the in-app billing helper's purchase record (com.android.play.iab.util.Purchase):
// what the billing service stand-in (IabHelper) keeps of an item bought and not yet consumed.
package com.android.play.iab.util;

public class Purchase
{
	private final String m_itemType;
	private final String m_sku;
	private final String m_developerPayload;
	private final String m_token;

	public Purchase(String itemType, String sku, String developerPayload, String token)
	{
		m_itemType = itemType;
		m_sku = sku;
		m_developerPayload = developerPayload;
		m_token = token;
	}

	public String getItemType()
	{
		return m_itemType;
	}

	public String getSku()
	{
		return m_sku;
	}

	public String getDeveloperPayload()
	{
		return m_developerPayload;
	}

	String getToken()
	{
		return m_token;
	}

	@Override
	public String toString()
	{
		return "Purchase(type:" + m_itemType + ", sku:" + m_sku + ", token:" + m_token + ")";
	}
}
