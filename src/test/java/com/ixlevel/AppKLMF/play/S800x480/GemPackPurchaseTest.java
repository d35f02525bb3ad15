package com.ixlevel.AppKLMF.play.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.play.iab.IabActivity;
import com.android.play.iab.util.IabHelper;
import com.android.play.iab.util.Purchase;
import com.android.play.iab.util.SkuDetails;
import com.ixlevel.AppKLMF.play.ApplicationImpl;
import com.ixlevel.AppKLMF.play.GameStart;
import com.ixlevel.AppKLMF.play.GameTestRunner;
import com.ixlevel.AppKLMF.play.R;
import com.melvalia.third.IAPPayment;
import com.melvalia.third.RMS;
import com.melvalia.third.XXTEA;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;

/** Gem packs bought in the running game (in-app purchases on) through IabActivity and the billing stand-in. */
@RunWith(GameTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GemPackPurchaseTest {
	/** A new process with in-app purchases turned on for the run, and the stand-in service as it starts. */
	@Before
	public void freshProcess() throws Exception {
		System.setProperty("iap", "true");
		AppKLMF.s_game = null;
		GLLib.s_game_state = 0;
		cGame.s_gems = 0;
		cGame.s_fiap_cashPackValid = false;
		Field iab = IabActivity.class.getDeclaredField("s_iabActivity_instance");
		iab.setAccessible(true);
		iab.set(null, null);
		IabHelper.testProducts.clear();
		IabHelper.testOwnedPurchases.clear();
		IabHelper.testNextPurchasePaid = false;
	}

	private static void startGame() throws Exception {
		GameStart.launch(800, 480);
		shadowOf(Looper.getMainLooper()).idle(); // billing setup and the inventory query answer
	}

	private static void buy(int pack) {
		IAPPayment.Purchase(pack);
		shadowOf(Looper.getMainLooper()).idle(); // the stand-in service answers
	}

	/** The IAP events sent to the game's analytics tracker, as "action value". */
	private static List<String> iapEvents() {
		List<String> events = new ArrayList<String>();
		for (Map<String, String> hit : ((ApplicationImpl) RuntimeEnvironment.getApplication()).getDefaultTracker().getHits()) {
			if ("IAP".equals(hit.get("ec"))) events.add(hit.get("ea") + " " + hit.get("ev"));
		}
		return events;
	}

	@Test
	public void purchaseEndingUnpaidReachesTheGameAsFailedAndCreditsNothing() throws Exception {
		startGame();
		assertEquals(IAPPayment.RESULT_READY, IAPPayment.GetResult());
		cGame.s_gems = 40;

		buy(0);

		assertEquals(IAPPayment.RESULT_PURCHASE_FAILED, IAPPayment.GetResult());
		// CGameClosure heard the failure (PaySMS_onIAPResult(false, 0, ..)) and tracked it, once
		assertEquals(List.of("purchase_failure 0"), iapEvents());
		assertEquals(40, cGame.s_gems);
		assertNull(RMS.rmsLoad("consume_items"));
	}

	@Test
	public void packsArePricedFromTheProductsAndOnlyAPurchaseWithTheGamesPayloadIsConsumedAndCredited() throws Exception {
		IabHelper.testProducts.add(new SkuDetails("gem_pack_1", "100 Gems", "", "$0.99", 990000L, "USD"));
		IabHelper.testProducts.add(new SkuDetails("gem_pack_3", "Bag of 550 gems (v2)", "", "$4.99", 4990000L, "USD"));
		String v1 = RuntimeEnvironment.getApplication().getString(R.string.GAME_TEXT_V1);
		Purchase foreign = new Purchase("inapp", "gem_pack_3", XXTEA.EncryptString(v1, "some other key"), "t1");
		IabHelper.testOwnedPurchases.add(foreign);
		startGame();

		assertEquals("$0.99", cGame.PaySMS_GetGemPackPriceStr(0));
		assertEquals(100, IAPPayment.GetPackAmount(0));
		assertEquals(550, IAPPayment.GetPackAmount(2));
		assertNull(cGame.PaySMS_GetGemPackPriceStr(1));
		// the owned purchase's payload does not decrypt to the game's: refused, not consumed, no gems
		assertEquals(IAPPayment.RESULT_READY, IAPPayment.GetResult());
		assertEquals(List.of(foreign), IabHelper.testOwnedPurchases);
		assertEquals(0, cGame.s_gems);

		IabHelper.testNextPurchasePaid = true;
		buy(0);

		assertEquals(IAPPayment.RESULT_CONSUMED, IAPPayment.GetResult());
		assertEquals(List.of(foreign), IabHelper.testOwnedPurchases); // the new purchase was consumed
		assertEquals("#gem_pack_1", RMS.rmsLoad("consume_items"));
		assertEquals(100, cGame.s_gems);
		assertEquals(100, GLLib.Mem_GetInt(GLLib.Rms_Read("rmsSaveData"), 2));
		assertEquals(List.of("purchase_success 0"), iapEvents());
	}

	@Test
	public void aHeldProductThatIsNoPackIsConsumedAndCreditsNothing() throws Exception {
		String v1 = RuntimeEnvironment.getApplication().getString(R.string.GAME_TEXT_V1);
		String v2 = RuntimeEnvironment.getApplication().getString(R.string.GAME_TEXT_V2);
		IabHelper.testOwnedPurchases.add(new Purchase("inapp", "vip_pass", XXTEA.EncryptString(v1, v2), "t2"));
		startGame(); // the game goes on: its result comes as pack -1

		assertEquals(IAPPayment.RESULT_CONSUMED, IAPPayment.GetResult());
		assertEquals(List.of(), IabHelper.testOwnedPurchases);
		assertEquals(0, cGame.s_gems);
		assertEquals(List.of("purchase_success -1"), iapEvents());
	}

	/** Runs first (name order): no earlier game start has left a CashPackPriceWait that could set the flag instead. */
	@Test
	public void cashPacksAreValidOnceAPackHasAPrice() throws Exception {
		IAPPayment.SetResult(IAPPayment.RESULT_READY);
		for (int i = 0; i < 6; i++) IAPPayment.SetPackPrice(i, i == 4 ? "$9.99" : null);
		Thread waiting = new Thread(new CashPackPriceWait());
		waiting.start();
		waiting.join(15000); // it looks every 10 s (real time)
		assertTrue(cGame.s_fiap_cashPackValid);
	}
}
