// Stand-in for the Google Mobile Ads SDK banner size (com.google.android.gms.ads.AdSize):
// a width and height in density-independent pixels, as AdView measures itself.
package com.google.android.gms.ads;

public final class AdSize
{
	public static final AdSize BANNER = new AdSize(320, 50);

	final int m_widthDp;
	final int m_heightDp;

	AdSize(int widthDp, int heightDp)
	{
		m_widthDp = widthDp;
		m_heightDp = heightDp;
	}
}
