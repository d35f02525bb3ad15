/*
 * Lazily creates one shared store that parses a JSON feed string and keeps only its "iap" member.
 * GetIAPFeed returns null until SetIAPFeed has stored that member.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import com.solsatra.android.wrapper.Utils;

import java.io.InputStream;

public final class IAPStore {
	private static IAPStore s_instance = null;
	
	public static IAPStore GetInstance() {
		if (s_instance == null) {
			s_instance = new IAPStore();
		}
		
		return s_instance;
	}

	public final int GetStatus() {
		return 0;
	}
	
	private JSonObject s_iapstore = null;
	private int s_status = 0;

	public final int SetIAPFeed(String newIAPs) {
		JSonObject jObj = new JSonObject(newIAPs);
		// If the feed has no "iap" key, the stored member is null, so GetIAPFeed returns null
		// again and the call returns a negative code.
		s_iapstore = (JSonObject) jObj.GetValue("iap");
		if (s_iapstore == null) {
			return -2147483622;
		}
		return 0;
	}
	
	public final String GetIAPFeed() {
		return s_iapstore != null ? s_iapstore.toString() : null;
	}

	public final static InputStream GetResourceAsStream(Class resourceClass, String resourceName)
    {
      return Utils.getResourceAsStream(resourceName);
    }
}
