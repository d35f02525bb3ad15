package com.ixlevel.AppKLMF.play.S800x480;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.ixlevel.AppKLMF.play.GameStart;
import com.ixlevel.AppKLMF.play.GameTestRunner;
import com.ixlevel.federation.FederationServer;
import com.solsatra.android.wrapper.Config;
import com.solsatra.android.wrapper.Utils;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Arrays;

import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** Federation's identity strings and its token and pool rules, on the server stand-in. */
@RunWith(GameTestRunner.class)
public class FederationTest {
	static int s_port;

	/**
	 * Once per test class: the server stand-in on a free port, and the game launched with the
	 * content file's FEDERATION-URL pointing at it (cGame.Init starts Federation).
	 */
	static void launchWithServer() throws Exception {
		if (s_port != 0) {
			return;
		}
		try (ServerSocket free = new ServerSocket(0)) {
			s_port = free.getLocalPort();
		}
		FederationServer.start(s_port);
		Utils.setContext(RuntimeEnvironment.getApplication());
		for (String line : Utils.getAllValuesContentFile()) {
			int p = line.indexOf(':');
			if (p > 0) {
				MIDlet.GameServices.put(line.substring(0, p).trim(), line.substring(p + 1).trim());
			}
		}
		MIDlet.GameServices.put("FEDERATION-URL", "http://localhost:" + s_port);
		GameStart.launch(800, 480);
	}

	/** Waits for the Hestia or UserProfile thread that does the request to end. */
	static void await(Class<? extends Thread> type) throws Exception {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (type.isInstance(t)) {
				t.join(60000);
				assertFalse("request still waiting", t.isAlive());
			}
		}
	}

	static Object field(Class<?> c, Object o, String name) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** UserProfile.Initialize for "me" on a new profile object, waited for; its error. */
	static int initProfile() throws Exception {
		UserProfile.Release();
		assertTrue(UserProfile.GetInstance().Initialize("me", null));
		await(UserProfile.OssProfileThread.class);
		return UserProfile.GetLastError();
	}

	@Before
	public void setUp() throws Exception {
		launchWithServer();
	}

	@Test
	public void theClientIdComesFromTheContentFile() {
		assertEquals("2311:51230:1.2.3:android", Federation.GetClientId());
	}

	@Test
	public void urlEncodingSwapsOnlyTheSpecialCharacters() {
		assertEquals("a%20b%3ac%7b%22x%22%7d%3dy.z", Federation.GetEncodedUrl("a b:c{\"x\"}=y.z"));
	}

	@Test
	public void theAnonymousNameFollowsTheIdMode() throws Exception {
		try {
			Config.HDIDFV_UPDATE = 0; // MD5 of the device id, cut to 16 characters
			String name = Federation.CreateAnonymousName();
			assertEquals(16, name.length());
			assertEquals(name, Federation.CreateAnonymousName());
			Config.HDIDFV_UPDATE = 1;
			assertTrue(new String(GLLib.Base64_Decode(Federation.CreateAnonymousName())).matches("android_[0-9a-f]{16}"));
			Config.HDIDFV_UPDATE = 2; // random digits, so the first name is kept in DataSharing
			name = Federation.CreateAnonymousName();
			assertTrue(new String(GLLib.Base64_Decode(name)).matches("android_v2_\\w+_[0-9]{10}_[0-9a-f]{8}"));
			assertEquals(name, Federation.CreateAnonymousName());
		} finally {
			Config.HDIDFV_UPDATE = 0;
		}
	}

	@Test
	public void theTokenCarriesEveryScopeAskedSoFar() throws Exception {
		assertEquals(0, initProfile()); // "storage"
		String token = Federation.GetAccessToken();
		assertTrue(Hestia.GetInstance().RefreshConfig(2)); // "config": a new token for both
		await(Hestia.HestiaThread.class);
		assertEquals("", field(Hestia.class, Hestia.GetInstance(), "m_info"));
		assertNotEquals(token, Federation.GetAccessToken());
		// the server would answer 403 if the new token had lost "storage"
		assertEquals(0, initProfile());
	}

	@Test
	public void anOldTokenIsRefreshedBeforeTheRequest() throws Exception {
		assertEquals(0, initProfile());
		String token = Federation.GetAccessToken();
		// the host's clock is real here: the token is made 31 s old instead of waiting
		Field time = Federation.class.getDeclaredField("s_accessToken_Timestamp");
		time.setAccessible(true);
		time.setLong(null, time.getLong(null) - 31000);
		assertEquals(0, initProfile());
		assertNotEquals(token, Federation.GetAccessToken());
	}

	@Test
	public void theCallersIdsAreQueuedWithTheirRequests() throws Exception {
		Field scope = Federation.class.getDeclaredField("s_accumulatedScope");
		scope.setAccessible(true);
		int found = 0;
		synchronized (Federation.class) { // the sending thread waits meanwhile
			int[] types = (int[]) field(Federation.class, null, "s_requestType");
			int[] before = types.clone();
			Object scopeBefore = scope.get(null);
			try {
				Federation.Hestia_GetClientConfig("game", "myprofile", "default", null, null, "ids");
				Federation.Seshat_GetProfile("me", "board", "gic", "ids");
				Object[] params = (Object[]) field(Federation.class, null, "s_requestParams");
				Object[] tags = (Object[]) field(Federation.class, null, "s_requestCallbackTag");
				for (int i = 0; i < types.length; i++) {
					if ("ids".equals(tags[i])) {
						Object[] expected = types[i] == FederationRequest.seshatGetProfile ? new Object[]{"me", "board", "gic"}
								: new Object[]{"game", "myprofile", "default", null};
						assertArrayEquals(expected, (Object[]) params[i]);
						found++;
					}
				}
			} finally {
				// none of it is sent and the token keeps its scopes: the other tests start as before
				System.arraycopy(before, 0, types, 0, types.length);
				scope.set(null, scopeBefore);
			}
		}
		assertEquals(2, found);
	}

	@Test
	public void aFullPoolDropsTheRequest() throws Exception {
		int[] types;
		Object[] params;
		synchronized (Federation.class) { // the sending thread waits meanwhile
			for (int i = 0; i < 12; i++) {
				Federation.Janus_SetDeviceInfo("device" + i, "15", "brand", "model", "");
			}
			types = ((int[]) field(Federation.class, null, "s_requestType")).clone();
			params = ((Object[]) field(Federation.class, null, "s_requestParams")).clone();
		}
		assertEquals(10, types.length);
		for (int i = 0; i < types.length; i++) {
			assertNotEquals(-1, types[i]);
			if (types[i] == FederationRequest.janusSetDeviceInfo) {
				assertNotEquals("device11", ((Object[]) params[i])[0]);
			}
		}
		// sent before the next test, whose requests would be dropped too
		for (int i = 0; i < 3000 && Arrays.stream((int[]) field(Federation.class, null, "s_requestType")).anyMatch(t -> t != -1); i++) {
			Thread.sleep(10);
		}
	}
}
