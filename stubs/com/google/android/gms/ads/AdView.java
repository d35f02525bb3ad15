// Stand-in for the Google Mobile Ads SDK banner view (com.google.android.gms.ads.AdView).
// A plain Android View the size of its AdSize. No ad network can be reached here, so no ad is
// ever filled: each load ends, on the main thread, with onAdFailedToLoad(ERROR_CODE_NO_FILL).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View
{
	private AdSize m_adSize = null;
	private String m_adUnitId = null;
	private AdListener m_adListener = null;
	private final Handler m_mainHandler = new Handler(Looper.getMainLooper());

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdSize(AdSize adSize)
	{
		m_adSize = adSize;
		requestLayout();
	}

	public void setAdUnitId(String adUnitId)
	{
		m_adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener)
	{
		m_adListener = listener;
	}

	public void loadAd(AdRequest request)
	{
		m_mainHandler.post(new Runnable() {
			public void run() {
				AdListener listener = m_adListener;
				if (listener != null) {
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (m_adSize == null) {
			setMeasuredDimension(0, 0);
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		int width = Math.round(m_adSize.m_widthDp * density);
		int height = Math.round(m_adSize.m_heightDp * density);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}
}
