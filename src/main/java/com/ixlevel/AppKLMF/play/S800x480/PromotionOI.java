/*
 * Holds no state; its static helper passes named resource lookups to the wrapper Utils.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import com.solsatra.android.wrapper.Utils;

import java.io.InputStream;

public final class PromotionOI
{
	public static final InputStream GetResourceAsStream(Class cls, String resource)
  {
  	return Utils.getResourceAsStream(resource);
  }
}
