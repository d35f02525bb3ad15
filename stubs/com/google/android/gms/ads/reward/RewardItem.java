// Stand-in for the Google Mobile Ads SDK reward (com.google.android.gms.ads.reward.RewardItem):
// what a watched rewarded video gives, a type of currency and an amount.
package com.google.android.gms.ads.reward;

public interface RewardItem
{
	String getType();

	int getAmount();
}
