/*
 * Feeds JSON text to the offline store, its item and price readers, and the IAP store, and checks
 * the integer codes they return. 0 means success, and the constants name the negative codes
 * returned for rejected feeds and items. The offline store reads the same config file that
 * HestiaTest uses.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixlevel.AppKLMF.play.GameTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The offline store and the IAP store reading their feeds. */
@RunWith(GameTestRunner.class)
public class StoreTest {
	/**
	 * Returned when the text parses but lacks the part the store reads, as Refresh and SetIAPFeed
	 * show below.
	 */
	static final int PARSE_ERROR = -2147483622;
	/**
	 * Returned for an item that fails its checks: an empty item list, no billing method, missing
	 * quantities or a negative price, as the cases below show.
	 */
	static final int BAD_ITEM = -2147483646;

	@Test
	public void theOfflineStoreParsesTheConfigFeed() throws Exception {
		// The file is read as text with the platform's default charset.
		String config = new String(Files.readAllBytes(Paths.get(HestiaTest.CONFIG_FILE)));
		OfflineStore store = new OfflineStore();
		assertEquals(0, store.Initialize(config));
		assertEquals(-2147483645, store.Initialize(config)); // already initialised
		// Unlike a second Initialize, Refresh accepts the same feed again and returns 0.
		assertEquals(0, store.Refresh(config));
		assertEquals(PARSE_ERROR, store.Refresh("{\"tags\": [\"a\"]}"));
		assertEquals(BAD_ITEM, new OfflineStore().Initialize("{\"offline_store\": {\"items\": []}}"));
	}

	@Test
	public void anOfflineItemNeedsItsQuantitiesAndABillingMethod() {
		String item = "{\"item\": \"cash\", \"quantity\": 100, \"replaced_quantity\": 80, \"billing_methods\": %s}";
		String method = "[{\"type\": \"iap\", \"name\": \"google_play\", \"price\": [{\"currency\": \"USD\", \"price\": \"0.99\"}]}]";
		// The same item text reads with one billing method and is refused with an empty method
		// list.
		assertEquals(0, new StoreOfflineItem().read(new JSonObject(String.format(item, method))));
		assertEquals(BAD_ITEM, new StoreOfflineItem().read(new JSonObject(String.format(item, "[]"))));
		assertEquals(BAD_ITEM, new StoreOfflineItem().read(new JSonObject("{\"item\": \"cash\", \"quantity\": 100}")));
		// A price below zero makes ItemPrice refuse the entry on its own.
		assertEquals(BAD_ITEM, new ItemPrice().read(new JSonObject("{\"currency\": \"USD\", \"price\": \"-1\"}")));
	}

	@Test
	public void theIapStoreKeepsTheFeedsIapPart() {
		IAPStore store = IAPStore.GetInstance();
		assertEquals(0, store.SetIAPFeed("{\"version\": 2, \"iap\": {\"cash_pack_1\": {\"price\": \"0.99\"}}}"));
		// Only the iap object is kept, written back as JSON text; the version key is dropped.
		assertEquals("{\"cash_pack_1\": {\"price\": \"0.99\"}}", store.GetIAPFeed());
		assertEquals(PARSE_ERROR, store.SetIAPFeed("{\"version\": 2}"));
		// IAPStore is a single shared instance, so this null shows that the failed set removed the
		// feed stored two lines earlier.
		assertNull(store.GetIAPFeed());
	}
}
