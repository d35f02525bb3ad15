/*
 * Holds two ItemPriceArray price lists; Clear replaces both with new, empty instances.
 */
package com.ixlevel.AppKLMF.play.S800x480;

public final class BillingMethod
{
	ItemPriceArray m_itemPrices = new ItemPriceArray();
	ItemPriceArray m_regular_itemPrices = new ItemPriceArray();

	public final void Clear()
	{
		m_itemPrices = new ItemPriceArray();
		m_regular_itemPrices = new ItemPriceArray();
	}
}
