// Stand-in for the Google Mobile Ads SDK rewarded-video listener
// (com.google.android.gms.ads.reward.RewardedVideoAdListener): the seven callbacks a
// RewardedVideoAd reports to.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener
{
	void onRewarded(RewardItem reward);

	void onRewardedVideoAdLeftApplication();

	void onRewardedVideoAdClosed();

	void onRewardedVideoAdFailedToLoad(int errorCode);

	void onRewardedVideoAdLoaded();

	void onRewardedVideoAdOpened();

	void onRewardedVideoStarted();
}
