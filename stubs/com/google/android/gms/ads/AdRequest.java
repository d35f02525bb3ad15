// Stand-in for the Google Mobile Ads SDK request (com.google.android.gms.ads.AdRequest) and its
// error codes; a request carries nothing, since no ad network can be reached here.
package com.google.android.gms.ads;

public final class AdRequest
{
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest()
	{
	}

	public static final class Builder
	{
		public AdRequest build()
		{
			return new AdRequest();
		}
	}
}
