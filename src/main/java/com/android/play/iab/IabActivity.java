/*
 * Drives in-app billing through one shared instance, reporting progress only as numeric status
 * codes through IAPPayment.SetResult. onCreate resets the status and starts asynchronous helper
 * setup, and a successful setup queries the inventory for the cash pack SKUs. The inventory
 * listener copies each pack's price, micros price and title-derived amount into IAPPayment by pack
 * index, keeps the inventory, then consumes at most one pending verified purchase. Purchases
 * started by PurchaseItem come back through onActivityResult to the purchase listener, which
 * consumes "inapp" items; the consume listener records the SKU and reports the outcome.
 */
package com.android.play.iab;

import android.content.Intent;

import com.android.play.iab.util.IabHelper;
import com.android.play.iab.util.IabResult;
import com.android.play.iab.util.Inventory;
import com.android.play.iab.util.Purchase;
import com.android.play.iab.util.SkuDetails;
import com.melvalia.third.IAPPayment;
import com.melvalia.third.RMS;
import com.melvalia.third.XXTEA;
import com.solsatra.android.wrapper.Utils;
import com.ixlevel.AppKLMF.play.R;

import java.util.ArrayList;
import java.util.List;

public class IabActivity 
{
	static final String TAG = "IabActivity";
	
	// (arbitrary) request code for the purchase flow
	static final int RC_REQUEST = 10001;
	
	// The helper object
	IabHelper mHelper;

	/**
	 * Set only after setup succeeds; together with status 0 it gates SetUpdateBilling, so setup is
	 * not restarted while pending (status 1) or after success.
	 */
	private boolean mIsBillingSetUp 		= false;
	/**
	 * Last inventory from a successful query; the purchase and consume listeners add and erase
	 * entries here, so HasPurchasedItems reflects purchases not yet consumed.
	 */
	private Inventory mInventory			= null;
	/**
	 * Created lazily by getInstance; creation is not synchronized.
	 */
	private static IabActivity s_iabActivity_instance = null;
	
	public void onCreate() 
	{
		IAPPayment.SetResult(0);
		SetUpdateBilling();
	}
	/**
	 * Runs setup only when not yet set up and the status is 0, as after onCreate or a failed
	 * setup; setting status 1 before startSetup blocks a second call while the asynchronous setup
	 * is pending.
	 */
	public void SetUpdateBilling()
	{
		if(mIsBillingSetUp == false && IAPPayment.GetResult() == 0)
		{
			String pKeeeeey = Utils.getContext().getString(R.string.GAME_TEXT_P);
			String key = Utils.getContext().getString(R.string.GAME_TEXT_K);
			// The key is held in resources in encrypted form and decrypted with the second
			// resource string before the helper receives it.
			pKeeeeey = XXTEA.DecryptString(pKeeeeey, key);
			
			mHelper = new IabHelper(Utils.getContext(), pKeeeeey);
			mHelper.enableDebugLogging(true);
			
			IAPPayment.SetResult(1);
			
			// Start setup. This is asynchronous and the specified listener
	        // will be called once setup completes.
			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					String msg = result.getMessage();
					// A failed setup returns the status to 0 so a later SetUpdateBilling call can
					// retry.
					if (!result.isSuccess()) {
						IAPPayment.SetResult(0);
						return;
					}
					
					// Have we been disposed of in the meantime? If so, quit.
		            if (mHelper == null) 
		            {
		            	return;
		            }
		            else
		            {
		            	// Status 2 marks setup complete; the inventory listener fills pack prices
		            	// only while the status is still 2.
		            	IAPPayment.SetResult(2);
		            	mIsBillingSetUp = true;
		            	QueryInventory();
					}
				}
			});
		}
	}
	
	/**
	 * Runs when the query started by QueryInventory finishes; on failure nothing changes, so
	 * mInventory keeps its previous value.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() 
	{
	    @Override
	    public void onQueryInventoryFinished(IabResult result, Inventory inventory) 
	    {
	    	if (mHelper == null) return;
	    	
	    	if((result.isFailure())==false)
	    	{
		        List<Purchase> purchaseItems = inventory.getAllPurchases();
		        
		        String strTmp = "inventory|purchaseItems size:"+purchaseItems.size();
		        for (int i = 0; i < purchaseItems.size(); i++) 
		        {
		        	strTmp = "purchaseItems:"+purchaseItems.get(i).getSku();
		        }
		        
		        List<SkuDetails> allItems = inventory.getAllSkuDetails();
		        strTmp = "inventory|allItems size:"+allItems.size();
		        
	        	for(int i=0; i<allItems.size(); i++)
	        	{
	        		String str = "items "+i+":";
	        		String strSku = "Sku|"+allItems.get(i).getSku();
	        		String strPrice = "Price|"+allItems.get(i).getPrice();
	        		String strDescription = "Description|"+allItems.get(i).getDescription();
	        		String strPriceAmountMicros = "PriceAmountMicros|"+allItems.get(i).getPriceAmountMicros();
	        		String strPriceCurrencyCode = "PriceCurrencyCode|"+allItems.get(i).getPriceCurrencyCode();
	        		String strTitle = "Title|"+allItems.get(i).getTitle();
	        	}
	        	
		        // A query made after the status has moved on, for example to 3 from
		        // HandleInventoryPurchased, skips this pricing block.
		        if(IAPPayment.GetResult() == 2)
		        {
			        String[] packs = IAPPayment.GetCashPacks();
			        if(packs != null)
			        {
			        	// The loop index is the slot passed to every IAPPayment setter, so the
			        	// order of the packs array defines which slot each SKU fills.
			        	for(int i=0; i<packs.length; i++)
			        	{
			        		if(packs[i] != null)
			        		{
			        			SkuDetails temp = inventory.getSkuDetails(packs[i]);
			        			
			        			if(temp != null)
			        			{
				        			IAPPayment.SetPackPrice(i, temp.getPrice());
				        			IAPPayment.SetPackPriceValue(i, temp.getPriceAmountMicros());
				        			
				        			// pack amount is the first run of digits in the title
				        			String packAmount = temp.getTitle();
				        			int amount = 0;
				        			boolean findAmount = false;
				        			if(packAmount != null)
				        			{
					        			// Accumulates decimal digits and stops at the first
					        			// non-digit after a digit; e.g. "Pack 1200 Gems" gives 1,
					        			// 12, 120, 1200 and stops at the space.
					        			for(int c=0; c<packAmount.length(); c++)
					        			{
					        				char tmp = packAmount.charAt(c);
					        				if(tmp >= '0' && tmp <= '9')
					        				{
					        					tmp = (char)(tmp - '0');
					        					amount = amount * 10 + Integer.valueOf(tmp);
					        					findAmount = true;
					        				}
					        				else if(findAmount) 
				        					{
				        						break;
				        					}
					        			}
				        			}
				        			// A title with no digits leaves the slot's stored amount
				        			// unchanged, unlike a missing SKU, which resets it to 0.
				        			if(findAmount) IAPPayment.SetPackAmount(i, amount);
			        			}
			        			else
			        			{
			        				// A pack SKU that the inventory has no details for gets its
			        				// price, price value and amount cleared.
			        				IAPPayment.SetPackPrice(i, null);
				        			IAPPayment.SetPackPriceValue(i, 0L);
				        			IAPPayment.SetPackAmount(i,0);
			        			}
			        		}
			        	}
			        }
		        }
	        	
		        // Must be stored before HandleInventoryPurchased, which reads only mInventory.
		        mInventory = inventory;
	        	HandleInventoryPurchased();
	    	}
	    }
	};
	
	// thực hiện mua hàng trong app
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	    // Sets 13 on failure or a payload mismatch; otherwise 14, then 12 once consumption of an
	    // "inapp" item is queued, falling back to 14 if the helper is busy.
	    public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
	    {
	        String msg = "Purchase finished: " + result + ", purchase: " + purchase;
	        
	        if (mHelper == null) return;
	        if (result.isFailure() || !verifyDeveloperPayload(purchase)) 
	        {
	            IAPPayment.SetResult(13);// 13 error
	        }
	        else
	        {
	        	IAPPayment.SetResult(14);
	        	// Adding the purchase keeps HasPurchasedItems true until the consume listener
	        	// erases it.
	        	if(mInventory != null) mInventory.addPurchase(purchase);
	        	
	        	if ( purchase.getItemType().equals("inapp") )
	        	{ 
		            try 
		            {
		            	IAPPayment.SetResult(12);
		                
		            	// consumeSku the item, and call mConsumeFinishedListener when it finishes
		                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		            }
		            catch (IabHelper.IabAsyncInProgressException e) 
		            {
		            	IAPPayment.SetResult(14);
		            }
	        	}
	        }
	    }
	};
	
	/**
	 * Appends each successfully consumed SKU to the "consume_items" entry as "#sku", e.g. "" then
	 * "#a" then "#a#b"; success sets 16 and failure 15, and both report the pack index to
	 * TrackIapResult.
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	    public void onConsumeFinished(Purchase purchase, IabResult result) {

	        String msg = "Consumption finished. Purchase: " + purchase + ", result: " + result;

	        if (mHelper == null) return;

	        if (result.isSuccess()) 
	        {// successfully consumed, so record the consumed sku
	        	String consumeItems = RMS.rmsLoad("consume_items");
	        	if(consumeItems == null) consumeItems = "";
	        	consumeItems = consumeItems + "#" + purchase.getSku();
	        	RMS.rmsSave("consume_items", consumeItems);
	        	
	        	String strTmp = "comsumesku:"+purchase.getSku();
	        	strTmp = "consumeItems:"+consumeItems;
	        	
	        	IAPPayment.SetResult(16);
	        	// Erasing after consumption lets HasPurchasedItems turn false once nothing else is
	        	// pending.
	        	if(mInventory != null) mInventory.erasePurchase(purchase.getSku());
	        	IAPPayment.TrackIapResult(IAPPayment.GetPackIndex(purchase.getSku()), true);
	        }
	        else 
	        {
	        	IAPPayment.SetResult(15);//15 error
	        	IAPPayment.TrackIapResult(IAPPayment.GetPackIndex(purchase.getSku()), false);
	        }
	    }
	};
	
	/**
	 * Requests details for every cash pack SKU; any exception, including a null pack array or null
	 * helper, is swallowed without changing the status.
	 */
	public void QueryInventory()
	{
		try
	    {
			List<String> AllItems = new ArrayList<String>();
			
	        String[] packs = IAPPayment.GetCashPacks();
	        
	        for(int i=0; i<packs.length; i++)
	        {
	        	AllItems.add(packs[i]);
	        }
			
			mHelper.queryInventoryAsync(true, AllItems, null, mGotInventoryListener);
	    }
		catch (Exception e)
		{
	    }
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    String msg = "onActivityResult(" + requestCode + "," + resultCode + "," + data;
	    // Passing the result to the helper is how mPurchaseFinishedListener gets called for flows
	    // launched with RC_REQUEST.
	    if (mHelper != null) mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/** 
	 * Verifies the developer payload of a purchase
	 * */
	boolean verifyDeveloperPayload(Purchase p)
	{
		String payload = p.getDeveloperPayload();
		String v1 = Utils.getContext().getString(R.string.GAME_TEXT_V1);
		String v2 = Utils.getContext().getString(R.string.GAME_TEXT_V2);
		// A purchase is accepted only if decrypting its payload with V2 gives exactly V1, the
		// reverse of the encryption PurchaseItem applies.
		payload = XXTEA.DecryptString(payload, v2);
		
		return payload.equals(v1);
	}
	/**
	 * Nulling mHelper after disposal makes every listener return early if a callback still
	 * arrives.
	 */
	public void onDestroy() 
	{
		// very important:
		if (mHelper != null) 
		{
			mHelper.disposeWhenFinished();
			mHelper = null;
		}
	}
	
	public static IabActivity getInstance()
	{
		if(s_iabActivity_instance == null)
		{
			s_iabActivity_instance = new IabActivity();
		}
		return s_iabActivity_instance;
	}
	
	/**
	 * Sends V1 encrypted with V2 as the developer payload so verifyDeveloperPayload can check it
	 * later; status 11 marks the flow as launched and 13 a busy helper.
	 */
	public void PurchaseItem(String sku)
	{
		String v1 = Utils.getContext().getString(R.string.GAME_TEXT_V1);
		String v2 = Utils.getContext().getString(R.string.GAME_TEXT_V2);
		v1 = XXTEA.EncryptString(v1, v2);
		
		try 
		{
			IAPPayment.SetResult(11);
			mHelper.launchPurchaseFlow(Utils.getActivity(), sku, "inapp", null, RC_REQUEST, mPurchaseFinishedListener, v1);
		} 
        catch (IabHelper.IabAsyncInProgressException e) 
	        {
	        	IAPPayment.SetResult(13);// error
	        }
	}

	/**
	 * Drops purchases whose payload fails verification and queues consumption of the first
	 * verified "inapp" purchase only; status 3 means nothing was queued, 12 that consumption is
	 * pending and 10 that the helper was busy.
	 */
	public void HandleInventoryPurchased()
	{
		if (mInventory == null)
		{
			IAPPayment.SetResult(3);
			return;
		}

		List<Purchase> purchaseItems = mInventory.getAllPurchases();
		
		if(purchaseItems == null || purchaseItems.size() <= 0)
		{
			IAPPayment.SetResult(3);
			return;
		}
		
		boolean hasConsumeItem = false;
		
		for(int i=0; i<purchaseItems.size(); i++)
		{
			Purchase gasPurchase = purchaseItems.get(i);
			if(gasPurchase == null || !verifyDeveloperPayload(gasPurchase))
			{
				mInventory.erasePurchase(gasPurchase.getSku());
			}
			else 
			{
				if ( gasPurchase.getItemType().equals("inapp") )
				{
					try 
		            {
		            	IAPPayment.SetResult(12);
		    	        
		            	// consumeSku the item, and call mConsumeFinishedListener when it finishes
		    	        mHelper.consumeAsync(purchaseItems.get(i), mConsumeFinishedListener);
		    	        
		    	        hasConsumeItem = true;
		    			// Breaking after one consume avoids overlapping async operations, which
		    			// the helper rejects with IabAsyncInProgressException.
		    			break;
		            }
		            catch (IabHelper.IabAsyncInProgressException e) 
		            {
		            	IAPPayment.SetResult(10);// error
		            	return;
		            }
					
				}
			}
		}
		
		if(hasConsumeItem == false)
		{
			IAPPayment.SetResult(3);
		}
	}
	
	/**
	 * True while the last inventory still holds any purchase, including ones added by the purchase
	 * listener and not yet consumed.
	 */
	public boolean HasPurchasedItems()
	{
		if(mInventory != null && mInventory.getAllPurchases().size() > 0)
		{
			return true;
		}
		return false;
	}
}
