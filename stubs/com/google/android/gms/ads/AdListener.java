// Stand-in for the Google Mobile Ads SDK banner listener (com.google.android.gms.ads.AdListener):
// the callbacks an AdView reports to; a listener overrides those it cares about.
package com.google.android.gms.ads;

public abstract class AdListener
{
	public void onAdLoaded()
	{
	}

	public void onAdFailedToLoad(int errorCode)
	{
	}

	public void onAdOpened()
	{
	}

	public void onAdLeftApplication()
	{
	}

	public void onAdClosed()
	{
	}
}
