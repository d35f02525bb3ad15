/*
 * Parses one JSON price entry into m_price. It returns 0 on success and the same negative code for
 * a missing key, a non-decimal price or a negative price.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import com.solsatra.android.wrapper.Utils;

import java.io.InputStream;

public final class ItemPrice {
	private double m_price = 0.0;

	public final int read(JSonObject iprice) {
		Object currency = iprice.GetValue("currency");
		if (currency == null) {
			return -2147483646;
		}
		Object price = iprice.GetValue("price");
		if (price == null) {
			return -2147483646;
		}
		try {
			m_price = Double.parseDouble((String) price);
		} catch (NumberFormatException e) {
			return -2147483646;
		}
		// The negative value has already been stored here, so m_price keeps it even though failure
		// is returned.
		if (m_price < 0.0) {
			return -2147483646;
		}
		return 0;
	}
	
	public final static InputStream GetResourceAsStream(Class resourceClass, String resourceName)
	{
		return Utils.getResourceAsStream(resourceName);
	}
}
