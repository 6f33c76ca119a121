/*
 * Serialises a value with `ObjectStreams` and keeps the bytes as the single record of an RMS
 * record store named after the key. `save` overwrites record 1 if the store has any record and
 * otherwise adds it. `get` reads record 1 back, and `delete` drops the whole store. RMS failures
 * are rethrown as `IOException` carrying their description.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStoreException;

/**
 * Keeps one value for each name in a record store of that name.
 */
public final class RecordStore {

    public final void save(Object value, String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectStreams.writeObject(value, new DataOutputStream(bytes));
        byte[] data = bytes.toByteArray();
        try {
            javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(name, true);
            try {
                // The first record added to a new store gets id 1, so later saves overwrite that
                // one record instead of adding more.
                if (store.getNumRecords() > 0) {
                    store.setRecord(1, data, 0, data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }
            } finally {
                // Closing in `finally` releases the store even when writing throws.
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            throw new IOException(e.toString());
        }
    }

    /** @throws IOException when nothing is stored under the name. */
    public final Object get(String name) throws IOException {
        try {
            // Passing false makes a missing store throw `RecordStoreException` instead of creating
            // an empty one.
            javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(name, false);
            try {
                return ObjectStreams.readObject(new DataInputStream(new ByteArrayInputStream(store.getRecord(1))));
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            throw new IOException(e.toString());
        }
    }

    public final void delete(String name) throws IOException {
        try {
            javax.microedition.rms.RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException e) {
            throw new IOException(e.toString());
        }
    }
}
