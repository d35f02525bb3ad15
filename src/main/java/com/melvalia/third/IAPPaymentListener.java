package com.melvalia.third;

/**
 * Hears how a gem-pack purchase ended (IAPPayment hands it over).
 * resultCode: IAPPayment.IAP_RESULT_OK when the pack was paid and consumed, otherwise the
 * purchase state it ended in (IAPPayment.RESULT_PURCHASE_FAILED or RESULT_CONSUME_FAILED).
 * itemId: the pack index (-1 when the product is none of the packs).
 * extraFlag: true when the purchase was paid before and found unconsumed at billing setup,
 * false when it is the purchase the player just made.
 */
public interface IAPPaymentListener
{
	void onResult_IAP(int resultCode, int itemId, boolean extraFlag);
}
