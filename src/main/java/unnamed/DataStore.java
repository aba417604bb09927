/*
 * Keeps the best time of each game setting, keyed like "n=6,g=2", in an RMS record store. load
 * reads the saved times and save writes them all to the store's one record, so the store has no
 * record only before the first save. A key with no saved time has the value given at creation.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

public final class DataStore {
    private static final String STORE_NAME = "BestTimes";

    private Hashtable bestTimes = new Hashtable();
    private int unsetTime;

    public DataStore(long unsetTime) {
        this.unsetTime = (int) unsetTime;
    }

    public final synchronized int getBestTime(String key) {
        Integer time = (Integer) bestTimes.get(key);
        return time == null ? unsetTime : time.intValue();
    }

    public final synchronized void setBestTime(String key, int seconds) {
        bestTimes.put(key, new Integer(seconds));
    }

    /** The record store's record count: 0 before anything was saved. */
    public final int getRecordCount() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            int count = store.getNumRecords();
            store.closeRecordStore();
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public final synchronized void load() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                int id = store.enumerateRecords(null, null, false).nextRecordId();
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(id)));
                for (int n = in.readInt(); n > 0; n--) {
                    String key = in.readUTF();
                    bestTimes.put(key, new Integer(in.readInt()));
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final synchronized void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(bestTimes.size());
            for (Enumeration keys = bestTimes.keys(); keys.hasMoreElements();) {
                String key = (String) keys.nextElement();
                out.writeUTF(key);
                out.writeInt(((Integer) bestTimes.get(key)).intValue());
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                store.setRecord(store.enumerateRecords(null, null, false).nextRecordId(), data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
