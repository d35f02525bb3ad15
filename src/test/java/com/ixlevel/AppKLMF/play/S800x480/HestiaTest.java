package com.ixlevel.AppKLMF.play.S800x480;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixlevel.AppKLMF.play.GameTestRunner;
import com.ixlevel.federation.FederationServer;
import com.solsatra.android2d.glot3.TrackingManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/** Hestia's client config from the server stand-in, handed on to OfflineStore and CrmManager. */
@RunWith(GameTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the stopped server last: it forgets its tokens
public class HestiaTest {
	static final String CONFIG_FILE = "stubs/federation-config.json";
	Hestia hestia = Hestia.GetInstance();

	@Before
	public void setUp() throws Exception {
		FederationTest.launchWithServer();
	}

	void refresh() throws Exception {
		assertTrue(hestia.RefreshConfig(2));
		FederationTest.await(Hestia.HestiaThread.class);
	}

	Object field(String name) throws Exception {
		return FederationTest.field(Hestia.class, hestia, name);
	}

	@Test
	public void aRefreshStoresTheServerConfigForOfflineStoreAndCrm() throws Exception {
		refresh();
		assertEquals(new String(Files.readAllBytes(Paths.get(CONFIG_FILE))), hestia.GetCurrentConfig());
		// neither OfflineStore.Refresh nor CrmManager.Initialize reported an error
		assertEquals("", field("m_info"));
		// CrmManager tracked the config's tags and deactivated its disabled events
		TrackingManager tracking = TrackingManager.GetManager();
		tracking.AddEvent(51890, new String[]{"disabled"});
		tracking.AddEvent(51900, new String[]{"kept"});
		List<TrackingManager.Event> events = tracking.GetEvents();
		assertEquals(2, events.size());
		assertEquals(51852, events.get(0).m_type);
		assertArrayEquals(new String[]{"new_player", "starter_offer"}, events.get(0).m_data);
		assertEquals(51900, events.get(1).m_type);
	}

	@Test
	public void anUnchangedConfigGets304AndTheStoredOneStays() throws Exception {
		assertEquals(0, FederationTest.initProfile()); // the token has the profile's scope
		// a profile answered while the config is handed over leaves the config's ETag
		assertTrue(hestia.RefreshConfig(2));
		assertEquals(0, FederationTest.initProfile());
		FederationTest.await(Hestia.HestiaThread.class);
		refresh();
		assertEquals(Boolean.FALSE, field("m_configChanged"));
		assertEquals("", field("m_info"));
		assertEquals(new String(Files.readAllBytes(Paths.get(CONFIG_FILE))), hestia.GetCurrentConfig());
	}

	@Test
	public void badExpiriesEndTheRefreshAndLeaveNoStaleIndex() throws Exception {
		refresh();
		File served = File.createTempFile("config", ".json");
		served.deleteOnExit();
		System.setProperty("federation.config", served.getPath());
		try {
			// a date with a word in it is kept without an expiry, and the next refresh can start
			String config = "{\"expiry\": \"2037-June-30 00:00:00Z\"}";
			Files.write(served.toPath(), config.getBytes());
			refresh();
			assertEquals(config, hestia.GetCurrentConfig());
			// a config that cannot be stored: the stored ones are gone, their index too
			Files.write(served.toPath(), "{}".getBytes());
			refresh();
			assertEquals(0, ((Vector) field("m_configTable")).size());
			assertNull(GLLib.Rms_Read("filesConfig"));
		} finally {
			System.clearProperty("federation.config");
		}
	}

	@Test
	public void theMd5CheckRefusesATamperedConfig() throws Exception {
		refresh();
		String record = (String) ((Vector) ((Vector) field("m_configTable")).elementAt(0)).elementAt(1);
		byte[] stored = GLLib.Rms_Read(record);
		byte[] plain = GLLib.XXTEA_Decrypt(stored, null, true);
		plain[20] ^= 1; // one byte of the config, its MD5 left as it was
		GLLib.Rms_Write(record, GLLib.XXTEA_Encrypt(plain, null, true));
		try {
			assertNull(hestia.GetCurrentConfig());
		} finally {
			GLLib.Rms_Write(record, stored);
		}
	}

	@Test
	public void withTheServerStoppedARefreshEndsWithAnError() throws Exception {
		FederationServer.stop();
		refresh();
		assertEquals(Boolean.TRUE, field("m_hasErrors"));
		assertEquals("Failed to download config, error: -1", field("m_info"));
	}
}
