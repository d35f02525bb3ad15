/*
 * Holds a javax.microedition.lcdui.Image in the public m_image field. The factories build that
 * image and wrap it, while the no-argument constructor leaves m_image null until it is assigned.
 * GetResourceAsStream ignores its class argument.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import com.solsatra.android.wrapper.Utils;

import java.io.InputStream;

public final class Image {
	public javax.microedition.lcdui.Image m_image;

	public static Image createImage(int width, int height) {
		return new Image(javax.microedition.lcdui.Image.createImage(width, height));
	}

	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		return new Image(javax.microedition.lcdui.Image.createRGBImage(rgb, width, height, processAlpha));
	}

	public Image(javax.microedition.lcdui.Image image) {
		this.m_image = image;
	}
	
	public Image() {

	}
	
	public final static InputStream GetResourceAsStream(Class resourceClass, String resourceName)
	{
		return Utils.getResourceAsStream(resourceName);
	}

}
