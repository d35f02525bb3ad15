/*
 * Runnable that waits in 10-second steps for the gem pack prices, for at most two minutes, and
 * sets cGame.s_fiap_cashPackValid once any pack has a price; it returns at once if that flag is
 * set meanwhile.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import com.melvalia.third.IAPPayment;
import com.solsatra.android.wrapper.Utils;

import java.io.InputStream;

final class CashPackPriceWait
        implements Runnable
{
    public static final InputStream GetResourceAsStream(Class c, String fileName) 
{
    return Utils.getResourceAsStream(fileName);		
}	
    @Override
    public final void run() {
        long elapsed = 0L;
        while (true) {
            try {
                Thread.sleep(10000L);
                if (cGame.s_fiap_cashPackValid) {
                    break;
                }
                // Once the payment result reaches 3 or more, the six packs are checked once; if
                // none has a non-blank price, the wait ends without setting the flag.
                if (IAPPayment.GetResult() >= 3 ) {
                    for (int i = 0; i < 6; ++i) {
                        final String price = cGame.PaySMS_GetGemPackPriceStr(i);
                        if (price != null && price.trim().length() > 0) {
                            cGame.s_fiap_cashPackValid = true;
                            return;
                        }
                    }
                    break;
                }
                elapsed += 10000L;
                // Twelve sleeps of 10000 ms reach the 120000 ms limit.
                if (elapsed >= 120000L) {
                    break;
                }
            }
            catch (Exception ex) {
            }
        }
    }
}
