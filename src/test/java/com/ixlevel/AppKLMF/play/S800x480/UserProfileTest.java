package com.ixlevel.AppKLMF.play.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixlevel.AppKLMF.play.GameTestRunner;
import com.ixlevel.federation.FederationServer;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;

/** The user's profile kept on the server stand-in. */
@RunWith(GameTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the stopped server last: it forgets its tokens
public class UserProfileTest {
	@Before
	public void setUp() throws Exception {
		FederationTest.launchWithServer();
	}

	String field(String key) throws Exception {
		JSonObject out = new JSonObject();
		assertEquals(0, UserProfile.GetInstance().GetProfileField(key, out));
		return out.GetString(key);
	}

	@Test
	public void aProfileIsInitialisedAndItsFieldsRead() throws Exception {
		// the server has none yet: an empty one is stored and read back
		assertEquals(0, FederationTest.initProfile());
		assertEquals(Federation.GetUserCredential(), field("credential"));
		assertEquals("0", field("total_playtime"));
		String modified = field("modified");
		Thread.sleep(1100); // the server's times are in seconds
		// a later start reads the stored one, without storing it again
		assertEquals(0, FederationTest.initProfile());
		assertEquals(modified, field("modified"));
		assertEquals(-27, UserProfile.GetInstance().GetProfileField("level", new JSonObject()));
	}

	@Test
	public void withTheServerStoppedInitializeEndsWithAnError() throws Exception {
		FederationServer.stop();
		assertEquals(-1, FederationTest.initProfile());
		assertFalse(UserProfile.GetInstance().IsInitialized());
		assertEquals(-28, UserProfile.GetInstance().GetProfileField("credential", new JSonObject()));
	}
}
