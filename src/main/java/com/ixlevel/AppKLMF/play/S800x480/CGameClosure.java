/*
 * Receives in-app purchase results as an IAPPaymentListener and forwards each one to the game's
 * static purchase handler and then to IAPPayment's result tracking. Result code 1 counts as
 * success; every other code, zero and negatives included, is reported as a failure with the same
 * item id and flag.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import com.melvalia.third.IAPPayment;
import com.melvalia.third.IAPPaymentListener;
import com.solsatra.android.wrapper.Utils;

import java.io.InputStream;

final class CGameClosure
implements IAPPaymentListener
{
    private cGame game;

    CGameClosure(cGame game) 
    {
   		this.game = game;
    }

    public static final InputStream GetResourceAsStream(Class c, String fileName) 
    {
        return Utils.getResourceAsStream(fileName);		
    }	
    
    @Override
    public final void onResult_IAP(final int resultCode, final int itemId, final boolean extraFlag) {
        switch (resultCode) {
            default: {
                cGame.PaySMS_onIAPResult(false, itemId, extraFlag);
                IAPPayment.TrackIapResult(itemId, false);
                break;
            }
            case 1: {
                cGame.PaySMS_onIAPResult(true, itemId, extraFlag);
                IAPPayment.TrackIapResult(itemId, true);
                break;
            }
        }
    }
}
