// Stand-in for the in-app billing helper (com.android.play.iab.util.IabHelper) and the billing
// service behind it, which cannot be reached here. As the service answers on its own:
// setup succeeds; it knows no products and holds no purchases; a purchase ends unpaid (the
// purchase-finished listener gets a failure: item unavailable for a product it does not sell,
// user cancelled otherwise); a consume removes a purchase it holds. Results arrive on the main
// thread, one asynchronous operation at a time, as with the real helper.
// Only test code may change those answers, through the test* statics below (products to sell,
// purchases held, the next purchase paid); the game's code never sets them.
package com.android.play.iab.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IabHelper
{
	static final String TAG = "IabHelper";

	// response codes, as the billing service numbers them
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	public static final String ITEM_TYPE_INAPP = "inapp";

	// ---- test-only: the stand-in service's state. Only tests set these. ----
	/** Products the service sells (none unless a test lists some). */
	public static final List<SkuDetails> testProducts = new ArrayList<SkuDetails>();
	/** Purchases paid and not yet consumed (none unless a test adds some or a paid purchase ends). */
	public static final List<Purchase> testOwnedPurchases = new ArrayList<Purchase>();
	/** Set by a test: the next purchase is paid if the service sells its product (used by that purchase alone, whatever its end). */
	public static boolean testNextPurchasePaid = false;

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public static class IabAsyncInProgressException extends Exception
	{
		public IabAsyncInProgressException(String message)
		{
			super(message);
		}
	}

	private final Handler m_mainHandler = new Handler(Looper.getMainLooper());
	private boolean m_debugLog = false;
	private boolean m_disposed = false;
	private boolean m_disposeAfterAsync = false;
	private String m_asyncOperation = null;

	// the purchase flow under way
	private int m_purchaseRequestCode;
	private OnIabPurchaseFinishedListener m_purchaseListener = null;
	private String m_purchaseSku;
	private String m_purchaseItemType;
	private String m_purchasePayload;

	/** The public key would check the service's signatures; the stand-in signs nothing. */
	public IabHelper(Context context, String base64PublicKey)
	{
	}

	public void enableDebugLogging(boolean enable)
	{
		m_debugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		logDebug("Starting in-app billing setup.");
		m_mainHandler.post(new Runnable() {
			public void run() {
				if (m_disposed) return;
				logDebug("In-app billing setup finished.");
				if (listener != null) {
					listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
				}
			}
		});
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
			final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
			throws IabAsyncInProgressException
	{
		flagStartAsync("refresh inventory");
		m_mainHandler.post(new Runnable() {
			public void run() {
				if (m_disposed) return;
				Inventory inv = new Inventory();
				List<String> skus = new ArrayList<String>();
				for (Purchase p : testOwnedPurchases) {
					if (ITEM_TYPE_INAPP.equals(p.getItemType())) {
						inv.addPurchase(p);
						skus.add(p.getSku());
					}
				}
				if (querySkuDetails) {
					if (moreItemSkus != null) skus.addAll(moreItemSkus);
					for (String sku : skus) {
						SkuDetails d = findProduct(sku);
						if (d != null) inv.addSkuDetails(d);
					}
				}
				logDebug("Inventory: " + inv.getAllPurchases().size() + " purchases, " + inv.getAllSkuDetails().size() + " products.");
				flagEndAsync();
				if (listener != null) {
					listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
				}
			}
		});
	}

	public void launchPurchaseFlow(Activity act, String sku, String itemType, List<String> oldSkus,
			int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
			throws IabAsyncInProgressException
	{
		flagStartAsync("launchPurchaseFlow");
		logDebug("Purchase flow for sku " + sku + " (" + itemType + ")");
		m_purchaseRequestCode = requestCode;
		m_purchaseListener = listener;
		m_purchaseSku = sku;
		m_purchaseItemType = itemType;
		m_purchasePayload = extraData;
		// no purchase screen can be shown here: the stand-in service answers at once
		final int code = requestCode;
		m_mainHandler.post(new Runnable() {
			public void run() {
				handleActivityResult(code, Activity.RESULT_OK, null);
			}
		});
	}

	/** Ends the purchase flow started with this request code; false for any other request. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (m_purchaseListener == null || requestCode != m_purchaseRequestCode) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = m_purchaseListener;
		m_purchaseListener = null;

		IabResult result;
		Purchase purchase = null;
		boolean paid = testNextPurchasePaid;
		testNextPurchasePaid = false;
		if (findProduct(m_purchaseSku) == null) {
			result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable: " + m_purchaseSku);
		} else if (resultCode != Activity.RESULT_OK || !paid) {
			result = new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled.");
		} else {
			purchase = new Purchase(m_purchaseItemType, m_purchaseSku, m_purchasePayload, UUID.randomUUID().toString());
			testOwnedPurchases.add(purchase);
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
		}
		logDebug("Purchase finished: " + result);
		flagEndAsync();
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
			throws IabAsyncInProgressException
	{
		flagStartAsync("consume");
		m_mainHandler.post(new Runnable() {
			public void run() {
				if (m_disposed) return;
				IabResult result;
				if (removeOwned(purchase)) {
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
				} else {
					result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
				}
				logDebug("Consume finished: " + result);
				flagEndAsync();
				if (listener != null) {
					listener.onConsumeFinished(purchase, result);
				}
			}
		});
	}

	/** Disposes now, or once the operation under way has reported. */
	public void disposeWhenFinished()
	{
		if (m_asyncOperation != null) {
			m_disposeAfterAsync = true;
		} else {
			dispose();
		}
	}

	private void dispose()
	{
		logDebug("Disposing.");
		m_disposed = true;
		m_purchaseListener = null;
	}

	private void flagStartAsync(String operation) throws IabAsyncInProgressException
	{
		if (m_asyncOperation != null) {
			throw new IabAsyncInProgressException("Cannot start " + operation + " while " + m_asyncOperation + " is in progress.");
		}
		m_asyncOperation = operation;
	}

	private void flagEndAsync()
	{
		m_asyncOperation = null;
		if (m_disposeAfterAsync) {
			m_disposeAfterAsync = false;
			dispose();
		}
	}

	private static SkuDetails findProduct(String sku)
	{
		for (SkuDetails d : testProducts) {
			if (d.getSku().equals(sku)) return d;
		}
		return null;
	}

	private static boolean removeOwned(Purchase purchase)
	{
		for (int i = 0; i < testOwnedPurchases.size(); i++) {
			Purchase p = testOwnedPurchases.get(i);
			if (p == purchase || (p.getToken() != null && p.getToken().equals(purchase.getToken()))) {
				testOwnedPurchases.remove(i);
				return true;
			}
		}
		return false;
	}

	private void logDebug(String msg)
	{
		if (m_debugLog) Log.d(TAG, msg);
	}
}
