/*
 * Checks the RecordStore emulation and the two game wrappers over it: GLLib's Rms_ methods and
 * RMS's rmsSave and rmsLoad. It covers record numbering and bounds, open counts, missing stores,
 * deleting open and closed stores, and demo-mode stores. Each test sets the context and turns demo
 * mode off, since that static decides which new stores count as demo ones.
 */
package javax.microedition.rms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.ixlevel.AppKLMF.play.GameTestRunner;
import com.ixlevel.AppKLMF.play.S800x480.GLLib;
import com.melvalia.third.RMS;
import com.solsatra.android.wrapper.Utils;

import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(GameTestRunner.class)
public class RecordStoreTest {
	@Before
	public void setUp() {
		Utils.setContext(RuntimeEnvironment.getApplication());
		MIDlet.m_isDemo = false;
	}

	/**
	 * Opening with create false should throw RecordStoreNotFoundException; reaching fail means the
	 * store exists.
	 */
	static void assertMissing(String name) throws Exception {
		try {
			RecordStore.openRecordStore(name, false);
			fail(name + " exists");
		} catch (RecordStoreNotFoundException expected) {
		}
	}

	@Test
	public void recordIdsStartAtOneAndOnlyNameRecordsOfTheStore() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("s", true);
		// Opening a store that is already open returns the same object and counts another open, so
		// it takes two closes to shut it.
		assertSame(rs, RecordStore.openRecordStore("s", false)); // open twice: one store, closed twice
		// addRecord copies length bytes from offset: offset 1 and length 2 store {1,2}. Ids run 1,
		// 2 and onward.
		assertEquals(1, rs.addRecord(new byte[] {9, 1, 2}, 1, 2));
		assertEquals(2, rs.addRecord(new byte[0], 0, 0));
		rs.setRecord(1, new byte[] {5}, 0, 1);
		assertEquals(2, rs.getNumRecords());
		assertArrayEquals(new byte[] {5}, rs.getRecord(1));
		// A zero-length record reads back as null, not as an empty array.
		assertNull(rs.getRecord(2)); // an empty record
		// Ids below 1 or above the last id throw InvalidRecordIDException.
		for (int id : new int[] {0, 3}) {
			try {
				rs.getRecord(id);
				fail("record " + id);
			} catch (InvalidRecordIDException expected) {
			}
		}
		rs.closeRecordStore();
		// After one of two closes the store still answers; after the second it throws
		// RecordStoreException.
		assertEquals(2, rs.getNumRecords());
		rs.closeRecordStore();
		try {
			rs.getNumRecords();
			fail("closed store");
		} catch (RecordStoreException expected) {
		}
	}

	@Test
	public void aMissingStoreIsNotFoundAndGLLibReadingCreatesNone() throws Exception {
		// Reading a missing store through either wrapper gives null, and the check after it shows
		// the read created no store.
		assertNull(GLLib.Rms_Read("none"));
		assertMissing("none");
		assertNull(RMS.rmsLoad("none"));
		try {
			RecordStore.deleteRecordStore("nothing");
			fail("deleted a missing store");
		} catch (RecordStoreNotFoundException expected) {
		}
	}

	@Test
	public void anOpenStoreCannotBeDeletedAClosedOneIsGone() throws Exception {
		// Rms_Write leaves the store closed, since after the single open below is closed the
		// delete succeeds.
		GLLib.Rms_Write("d", new byte[] {1});
		RecordStore rs = RecordStore.openRecordStore("d", false);
		try {
			// Deleting while open throws RecordStoreException; once closed, the store and its data
			// are gone.
			GLLib.Rms_Delete("d");
			fail("deleted an open store");
		} catch (RecordStoreException expected) {
		}
		rs.closeRecordStore();
		GLLib.Rms_Delete("d");
		assertMissing("d");
		assertNull(GLLib.Rms_Read("d"));
	}

	@Test
	public void deleteAllDemoRecordsDeletesOnlyStoresMadeInDemoMode() throws Exception {
		RMS.rmsSave("kept", "a");
		// Demo mode counts when a store is saved: kept is saved as a normal store and demo as a
		// demo one.
		MIDlet.m_isDemo = true;
		RMS.rmsSave("demo", "b");
		RecordStore open = RecordStore.openRecordStore("demo", false);
		// Deleting demo stores also closes any open handle to them, so the handle opened above
		// then throws.
		RecordStore.deleteAllDemoRecords();
		assertMissing("demo");
		try {
			open.getNumRecords();
			fail("a deleted demo store stays open");
		} catch (RecordStoreException expected) {
		}
		assertEquals("a", RMS.rmsLoad("kept"));
	}
}
