package com.melvalia.third;

import com.android.play.iab.IabActivity;

import javax.microedition.midlet.MIDlet;

/**
 * The game's six gem packs on in-app billing (IabActivity): their ids, the prices, values and
 * amounts the billing service gives for them, the purchase state IabActivity sets, the purchase
 * of a pack, and the hand-over of how a purchase ended to the registered IAPPaymentListener.
 *
 * A purchase ends either failed (state 13, set by IabActivity when the purchase flow fails or its
 * payload does not match) or at the end of its consume, where IabActivity sets 15 (not consumed)
 * or 16 (consumed) and calls TrackIapResult(pack, success): those are the points where the
 * listener hears the result. The listener tracks what it hears (CGameClosure calls
 * TrackIapResult), so a result is tracked once: by the listener, or here when none is registered.
 */
public class IAPPayment
{
	// purchase states (GetResult), as IabActivity sets them
	public static final int RESULT_NO_BILLING = 0;
	public static final int RESULT_SETTING_UP = 1;
	public static final int RESULT_QUERYING = 2;
	public static final int RESULT_READY = 3;
	public static final int RESULT_RESTORE_FAILED = 10;
	public static final int RESULT_PURCHASING = 11;
	public static final int RESULT_CONSUMING = 12;
	public static final int RESULT_PURCHASE_FAILED = 13;
	public static final int RESULT_PAID = 14;
	public static final int RESULT_CONSUME_FAILED = 15;
	public static final int RESULT_CONSUMED = 16;

	/** The result code the listener gets for a pack paid and consumed. */
	public static final int IAP_RESULT_OK = 1;

	private static final int PACK_COUNT = 6;

	private static final String[] s_cashPacks = {
		"gem_pack_1", "gem_pack_2", "gem_pack_3", "gem_pack_4", "gem_pack_5", "gem_pack_6"
	};

	private static volatile int s_result = RESULT_NO_BILLING;
	private static final String[] s_packPrice = new String[PACK_COUNT];
	private static final long[] s_packPriceValue = new long[PACK_COUNT];
	private static final int[] s_packAmount = new int[PACK_COUNT];

	private static IAPPaymentListener s_listener = null;
	private static int s_purchasePack = -1;				// the pack the player is buying, -1 when none
	private static boolean s_resultHandedOver = true;	// the current state's end was handed over

	public static String[] GetCashPacks()
	{
		return s_cashPacks;
	}

	public static int GetPackIndex(String sku)
	{
		for (int i = 0; i < s_cashPacks.length; i++) {
			if (s_cashPacks[i].equals(sku)) {
				return i;
			}
		}
		return -1;
	}

	public static int GetResult()
	{
		return s_result;
	}

	public static void SetResult(int result)
	{
		s_result = result;
		s_resultHandedOver = false;
		if (result == RESULT_PURCHASE_FAILED) {
			HandOver(false, s_purchasePack);
		}
	}

	public static void SetPackPrice(int pack, String price)
	{
		s_packPrice[pack] = price;
	}

	public static String GetPackPrice(int pack)
	{
		return s_packPrice[pack];
	}

	public static void SetPackPriceValue(int pack, long priceAmountMicros)
	{
		s_packPriceValue[pack] = priceAmountMicros;
	}

	public static void SetPackAmount(int pack, int amount)
	{
		s_packAmount[pack] = amount;
	}

	public static int GetPackAmount(int pack)
	{
		return s_packAmount[pack];
	}

	public static void SetListener(IAPPaymentListener listener)
	{
		s_listener = listener;
	}

	/** Buys pack i; how it ends reaches the listener. Without billing set up it ends failed at once. */
	public static void Purchase(int pack)
	{
		s_purchasePack = pack;
		if (s_result == RESULT_NO_BILLING) {
			SetResult(RESULT_PURCHASE_FAILED);
			return;
		}
		IabActivity.getInstance().PurchaseItem(s_cashPacks[pack]);
	}

	public static void TrackIapResult(int pack, boolean success)
	{
		if (!s_resultHandedOver && (s_result == RESULT_CONSUME_FAILED || s_result == RESULT_CONSUMED)) {
			// IabActivity ends a purchase with its consume: the listener hears it
			HandOver(success, pack);
			return;
		}
		Track(pack, success);
	}

	private static void HandOver(boolean success, int pack)
	{
		// a consume with no purchase under way is of a pack paid before and found unconsumed at setup
		boolean restored = s_result != RESULT_PURCHASE_FAILED && s_purchasePack < 0;
		int resultCode = success ? IAP_RESULT_OK : s_result;
		s_resultHandedOver = true;
		s_purchasePack = -1;
		if (s_listener != null) {
			s_listener.onResult_IAP(resultCode, pack, restored);
		} else {
			Track(pack, success);
		}
	}

	private static void Track(int pack, boolean success)
	{
		MIDlet midlet = MIDlet.s_instStart;
		if (midlet != null) {
			midlet.SendTrackerEventMessage("IAP", success ? "purchase_success" : "purchase_failure", Long.valueOf(pack));
		}
	}
}
