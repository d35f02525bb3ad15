// Stand-in for the in-app billing helper's inventory (com.android.play.iab.util.Inventory):
// the product details and the unconsumed purchases a query of the billing service returned.
package com.android.play.iab.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory
{
	private final Map<String, SkuDetails> m_skuMap = new LinkedHashMap<String, SkuDetails>();
	private final Map<String, Purchase> m_purchaseMap = new LinkedHashMap<String, Purchase>();

	Inventory()
	{
	}

	public SkuDetails getSkuDetails(String sku)
	{
		return m_skuMap.get(sku);
	}

	public List<SkuDetails> getAllSkuDetails()
	{
		return new ArrayList<SkuDetails>(m_skuMap.values());
	}

	public List<Purchase> getAllPurchases()
	{
		return new ArrayList<Purchase>(m_purchaseMap.values());
	}

	public void addPurchase(Purchase p)
	{
		m_purchaseMap.put(p.getSku(), p);
	}

	public void erasePurchase(String sku)
	{
		m_purchaseMap.remove(sku);
	}

	void addSkuDetails(SkuDetails d)
	{
		m_skuMap.put(d.getSku(), d);
	}
}
