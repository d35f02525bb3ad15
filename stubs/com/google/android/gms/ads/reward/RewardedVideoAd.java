// Stand-in for the Google Mobile Ads SDK rewarded video (com.google.android.gms.ads.reward.RewardedVideoAd).
// No ad network can be reached here, so no video is ever filled: each load ends, on the main thread,
// with onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL), isLoaded() stays false and show() has
// nothing to show. While paused, a finished load is held and reported on resume; once destroyed,
// it reports nothing more.
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.List;

public class RewardedVideoAd
{
	private RewardedVideoAdListener m_listener = null;
	private boolean m_isLoaded = false;
	private boolean m_isPaused = false;
	private boolean m_isDestroyed = false;
	private final List<Runnable> m_heldReports = new ArrayList<Runnable>();
	private final Handler m_mainHandler = new Handler(Looper.getMainLooper());

	public RewardedVideoAd(Context context)
	{
	}

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener)
	{
		m_listener = listener;
	}

	public void loadAd(String adUnitId, AdRequest request)
	{
		if (m_isDestroyed) {
			return;
		}
		m_mainHandler.post(new Runnable() {
			public void run() {
				report(new Runnable() {
					public void run() {
						m_isLoaded = false;
						if (m_listener != null) {
							m_listener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
						}
					}
				});
			}
		});
	}

	public boolean isLoaded()
	{
		return m_isLoaded;
	}

	public void show()
	{
		// showing uses the loaded video up; none is ever filled here, so no video plays
		m_isLoaded = false;
	}

	public void pause()
	{
		m_isPaused = true;
	}

	public void resume()
	{
		m_isPaused = false;
		List<Runnable> held = new ArrayList<Runnable>(m_heldReports);
		m_heldReports.clear();
		for (Runnable r : held) {
			r.run();
		}
	}

	public void destroy()
	{
		m_isDestroyed = true;
		m_isLoaded = false;
		m_listener = null;
		m_heldReports.clear();
	}

	private void report(Runnable r)
	{
		if (m_isDestroyed) {
			return;
		}
		if (m_isPaused) {
			m_heldReports.add(r);
		} else {
			r.run();
		}
	}
}
