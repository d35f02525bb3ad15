/*
 * MIDP record stores kept in the app's own files, so they outlive the activity and the process.
 * File format: each store is one file rms/<name, URL-encoded>.rs under Context.getFilesDir(),
 * rewritten whole after every change, big-endian (DataOutputStream): one byte, 1 when the store
 * was created while MIDlet.m_isDemo was on (deleteAllDemoRecords removes those) and 0 otherwise;
 * an int, the number of records; then each record in id order (id 1 first): an int length and
 * that many bytes.
 */
package javax.microedition.rms;

import com.solsatra.android.wrapper.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.midlet.MIDlet;

public class RecordStore {
    /**
     * Stores open in this process, by name; opening an open store again returns the same object.
     */
    private static final HashMap<String, RecordStore> s_open = new HashMap<String, RecordStore>();

    private final String m_name;
    private final File m_file;
    private final boolean m_isDemo;
    /**
     * Record id i is at index i - 1.
     */
    private final ArrayList<byte[]> m_records = new ArrayList<byte[]>();
    /**
     * openRecordStore calls not yet matched by closeRecordStore; 0 means closed.
     */
    private int m_openCount;

    private RecordStore(String name, File file, boolean isDemo) {
        m_name = name;
        m_file = file;
        m_isDemo = isDemo;
    }

    private static File Dir() {
        File dir = new File(Utils.getContext().getFilesDir(), "rms");
        dir.mkdirs();
        return dir;
    }

    private static File FileOf(String name) {
        try {
            return new File(Dir(), URLEncoder.encode(name, "UTF-8") + ".rs");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Opens the store, reading it from its file; a missing store is created when
     * createIfNecessary is set and otherwise throws RecordStoreNotFoundException.
     */
    public static RecordStore openRecordStore(String recordStoreName, boolean createIfNecessary) throws RecordStoreException {
        synchronized (RecordStore.class) {
            RecordStore rs = s_open.get(recordStoreName);
            if (rs == null) {
                File file = FileOf(recordStoreName);
                if (file.exists()) {
                    try {
                        DataInputStream in = new DataInputStream(new FileInputStream(file));
                        try {
                            rs = new RecordStore(recordStoreName, file, in.readByte() == 1);
                            int count = in.readInt();
                            for (int i = 0; i < count; i++) {
                                byte[] data = new byte[in.readInt()];
                                in.readFully(data);
                                rs.m_records.add(data);
                            }
                        } finally {
                            in.close();
                        }
                    } catch (IOException e) {
                        throw Failure("cannot read " + file, e);
                    }
                } else if (createIfNecessary) {
                    rs = new RecordStore(recordStoreName, file, MIDlet.m_isDemo);
                    rs.Save();
                } else {
                    throw new RecordStoreNotFoundException(recordStoreName);
                }
                s_open.put(recordStoreName, rs);
            }
            rs.m_openCount++;
            return rs;
        }
    }

    /**
     * Deletes a store; it must not be open.
     */
    public static void deleteRecordStore(String recordStoreName) throws RecordStoreException {
        synchronized (RecordStore.class) {
            if (s_open.containsKey(recordStoreName)) {
                throw new RecordStoreException("record store open: " + recordStoreName);
            }
            File file = FileOf(recordStoreName);
            if (!file.exists()) {
                throw new RecordStoreNotFoundException(recordStoreName);
            }
            file.delete();
        }
    }

    /**
     * Deletes every store created while MIDlet.m_isDemo was on (the SMS demo mode), open ones
     * included: those are closed with no records left.
     */
    public static void deleteAllDemoRecords() throws RecordStoreException {
        synchronized (RecordStore.class) {
            File[] files = Dir().listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                boolean isDemo;
                try {
                    FileInputStream in = new FileInputStream(file);
                    try {
                        isDemo = in.read() == 1;
                    } finally {
                        in.close();
                    }
                } catch (IOException e) {
                    throw Failure("cannot read " + file, e);
                }
                if (isDemo) {
                    file.delete();
                }
            }
            for (RecordStore rs : new ArrayList<RecordStore>(s_open.values())) {
                if (rs.m_isDemo) {
                    rs.m_records.clear();
                    rs.m_openCount = 0;
                    s_open.remove(rs.m_name);
                }
            }
        }
    }

    private static RecordStoreException Failure(String message, IOException cause) {
        RecordStoreException e = new RecordStoreException(message);
        e.initCause(cause);
        return e;
    }

    private void CheckOpen() throws RecordStoreException {
        if (m_openCount == 0) {
            throw new RecordStoreException("record store not open: " + m_name);
        }
    }

    private byte[] Record(int recordId) throws InvalidRecordIDException {
        if (recordId < 1 || recordId > m_records.size()) {
            throw new InvalidRecordIDException(m_name + " has no record " + recordId);
        }
        return m_records.get(recordId - 1);
    }

    private void Save() throws RecordStoreException {
        try {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(m_file));
            try {
                out.writeByte(m_isDemo ? 1 : 0);
                out.writeInt(m_records.size());
                for (byte[] data : m_records) {
                    out.writeInt(data.length);
                    out.write(data);
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw Failure("cannot write " + m_file, e);
        }
    }

    private static byte[] Copy(byte[] data, int offset, int numBytes) {
        byte[] copy = new byte[numBytes];
        if (numBytes > 0) {
            System.arraycopy(data, offset, copy, 0, numBytes);
        }
        return copy;
    }

    public int getNumRecords() throws RecordStoreException {
        synchronized (RecordStore.class) {
            CheckOpen();
            return m_records.size();
        }
    }

    /**
     * Appends numBytes of data from offset as a new record and returns its id (the first is 1).
     */
    public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
        synchronized (RecordStore.class) {
            CheckOpen();
            m_records.add(Copy(data, offset, numBytes));
            Save();
            return m_records.size();
        }
    }

    public void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreException {
        synchronized (RecordStore.class) {
            CheckOpen();
            Record(recordId);
            m_records.set(recordId - 1, Copy(newData, offset, numBytes));
            Save();
        }
    }

    /**
     * A copy of the record's data, or null when the record is empty.
     */
    public byte[] getRecord(int recordId) throws RecordStoreException {
        synchronized (RecordStore.class) {
            CheckOpen();
            byte[] data = Record(recordId);
            return data.length == 0 ? null : data.clone();
        }
    }

    /**
     * Matches one openRecordStore; the store closes when every open is matched.
     */
    public void closeRecordStore() throws RecordStoreException {
        synchronized (RecordStore.class) {
            CheckOpen();
            m_openCount--;
            if (m_openCount == 0) {
                s_open.remove(m_name);
            }
        }
    }
}
