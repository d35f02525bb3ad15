/*
 * Tests CRM fatigue groups: the limits that allow or refuse an impression, a serialised group read
 * back, and what CrmManager saves to the "CRMActionData" record when it is reset. POPUPS allows at
 * most 1 impression per 3600 s and 3 per 86400 s, and T is a fixed base time in seconds. Read-back
 * succeeds, returning 0, only when the saved group's name matches the group reading it. Otherwise
 * the code is -34, and CrmManager.Initialize returns the same code for tags that are not a list.
 */
package com.ixlevel.AppKLMF.play.S800x480;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixlevel.AppKLMF.play.GameTestRunner;
import com.solsatra.android.wrapper.Utils;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** CRM fatigue groups (times in seconds) and what CrmManager keeps between sessions. */
@RunWith(GameTestRunner.class)
public class CrmTest {
	static final String POPUPS = "{\"name\": \"popups\", \"limit\": [{\"max\": 1, \"interval\": 3600}, {\"max\": 3, \"interval\": 86400}]}";
	static final long T = 1700000000L;

	@Test
	public void aFatigueGroupAllowsAnImpressionOnlyWhenItsLimitsHaveTime() {
		CrmFatigueGroup group = new CrmFatigueGroup(new JSonObject(POPUPS));
		assertTrue(group.CanBeTriggered(T));
		group.SetImpression(T);
		// 3599 s after the first impression is still inside the hour.
		assertFalse(group.CanBeTriggered(T + 3599)); // one an hour
		assertTrue(group.CanBeTriggered(T + 3600));
		group.SetImpression(T + 3600);
		group.SetImpression(T + 7200);
		// The hour limit allows this, since the last impression was at T + 7200, but the day
		// already holds three.
		assertFalse(group.CanBeTriggered(T + 10800)); // three a day
		// At T + 86401 the impression at T is more than 86400 s old, so only two count for the
		// day.
		assertTrue(group.CanBeTriggered(T + 86401)); // the first one has expired
		// impressions timed in milliseconds, beyond the int range
		CrmFatigueGroup millis = new CrmFatigueGroup(new JSonObject(POPUPS));
		// T * 1000 is about 1.7e12, far above the int maximum of 2147483647; the check works only
		// if times stay long.
		millis.SetImpression(T * 1000);
		assertFalse(millis.CanBeTriggered(T * 1000 + 10));
	}

	@Test
	public void aSerialisedFatigueGroupIsReadBack() throws Exception {
		CrmFatigueGroup group = new CrmFatigueGroup(new JSonObject(POPUPS));
		group.SetImpression(T);
		String saved = group.Serialize().toString();
		CrmFatigueGroup restored = new CrmFatigueGroup(new JSonObject(POPUPS));
		assertEquals(0, restored.Deserialize(new JSonObject(saved)));
		assertFalse(restored.CanBeTriggered(T + 10));
		CrmFatigueGroup other = new CrmFatigueGroup(new JSonObject(POPUPS.replace("popups", "gifts")));
		// The saved group is named "popups", so a group named "gifts" refuses it.
		assertEquals(-34, other.Deserialize(new JSonObject(saved)));
	}

	@Test
	public void crmManagerSavesItsTagsAndGroupsWhenReset() throws Exception {
		// The manager's save needs the application context in place first.
		Utils.setContext(RuntimeEnvironment.getApplication());
		String config = new String(Files.readAllBytes(Paths.get(HestiaTest.CONFIG_FILE)));
		assertEquals(0, CrmManager.GetInstance().Initialize(config, false));
		CrmManager.GetInstance().ResetCrmManager();
		JSonObject saved = new JSonObject(new String(GLLib.Rms_Read("CRMActionData")));
		assertEquals("new_player, starter_offer", saved.GetString("tags"));
		JSonObject[] groups = saved.GetJSonArray("fatigue_groups");
		assertEquals(2, groups.length);
		CrmFatigueGroup gifts = new CrmFatigueGroup(new JSonObject("{\"name\": \"gifts\", \"limit\": [{\"max\": 1, \"interval\": 86400}]}"));
		int read = 0;
		for (JSonObject g : groups) {
			// Counts the saved groups that a "gifts" group accepts; exactly one of the two should
			// match.
			read += gifts.Deserialize(g) == 0 ? 1 : 0;
		}
		assertEquals(1, read);
		assertEquals(-34, CrmManager.GetInstance().Initialize("{\"tags\": \"not a list\"}", false));
	}
}
