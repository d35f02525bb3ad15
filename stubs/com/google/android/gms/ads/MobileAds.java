// Stand-in for the Google Mobile Ads SDK entry point (com.google.android.gms.ads.MobileAds).
// No ad network can be reached here: it records the app id it is initialised with and hands out
// rewarded-video objects that are never filled.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds
{
	static String s_appId = null;

	public static void initialize(Context context, String appId)
	{
		s_appId = appId;
	}

	public static RewardedVideoAd getRewardedVideoAdInstance(Context context)
	{
		return new RewardedVideoAd(context);
	}
}
