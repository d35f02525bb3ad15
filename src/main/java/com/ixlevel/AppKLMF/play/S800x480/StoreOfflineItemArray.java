/*
 * Rebuilds the item list from the "prices" array of a JSonObject after clearing it. A missing key
 * returns the negative error value, and an unreadable array leaves the list empty but still
 * returns 0. Items are kept whatever their own read returns.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import com.solsatra.android.wrapper.Utils;

import java.io.InputStream;
import java.util.Vector;

public final class StoreOfflineItemArray 
{
	private Vector m_array = new Vector();

	public final int read(JSonObject json)
	{
		m_array.removeAllElements();
		if(json.GetValue("prices") == null)
		{
			return -2147483646;
		}
		else
		{
			JSonObject[] j = null;
			try
			{
				j = json.GetJSonArray("prices");
			}
			catch(Exception e)
			{
			}
			
			for(int i = 0; j != null && i < j.length; ++i)
			{
				StoreOfflineItem item = new StoreOfflineItem();
				item.read(j[i]);
				m_array.addElement(item);
			}
		}
		
		return 0;
	}
	
	public static final InputStream GetResourceAsStream(Class c, String fileName) 
	{
		return Utils.getResourceAsStream(fileName);
	}
}
