package com.melvalia.third;

import javax.microedition.rms.RecordStore;

/**
 * A string kept under a name: record 1 of the record store of that name, as UTF-8 bytes.
 */
public class RMS
{
	/** The string saved under name, or null when none was saved. */
	public static String rmsLoad(String name)
	{
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, true);
			if (rs.getNumRecords() <= 0) {
				return null;
			}
			byte[] data = rs.getRecord(1);
			if (data == null) {
				return "";
			}
			return new String(data, "UTF-8");
		} catch (Exception e) {
			return null;
		} finally {
			close(rs);
		}
	}

	public static void rmsSave(String name, String value)
	{
		RecordStore rs = null;
		try {
			byte[] data = value.getBytes("UTF-8");
			rs = RecordStore.openRecordStore(name, true);
			if (rs.getNumRecords() <= 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
		} finally {
			close(rs);
		}
	}

	private static void close(RecordStore rs)
	{
		if (rs == null) return;
		try {
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}
}
