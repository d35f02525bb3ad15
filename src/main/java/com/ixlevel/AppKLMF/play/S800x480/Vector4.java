/*
 * Holds four float components in p, all zero at creation, and the shared helper that opens
 * resources by file name.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import com.solsatra.android.wrapper.Utils;

import java.io.InputStream;

public final class Vector4 
{
	public float [] p = new float[4];
	
    public static final InputStream GetResourceAsStream(Class c, String fileName) 
    {
        return Utils.getResourceAsStream(fileName);
    }		
}
