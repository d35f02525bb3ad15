/*
 * Rebuilds m_items with one ItemPrice per input object, in input order. Each read result is
 * discarded, so every element is added and the method always returns 0.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import com.solsatra.android.wrapper.Utils;

import java.io.InputStream;
import java.util.Vector;

public class ItemPriceArray {
	Vector m_items = new Vector();

	public final int read(JSonObject[] iPrices) {
		m_items.removeAllElements();

		for (int i = 0; i < iPrices.length; i++) {
			ItemPrice iItem = new ItemPrice();

			iItem.read(iPrices[i]);

			m_items.addElement(iItem);
		}
		return 0;
	}
	
	public final static InputStream GetResourceAsStream(Class resourceClass, String resourceName)
	{
		return Utils.getResourceAsStream(resourceName);
	}

}
