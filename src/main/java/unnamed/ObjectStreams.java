/*
 * Serialises a value behind a tag byte: 0 for null, 1 for a UTF string, 2 for a class name
 * followed by the object's own state. readObject mirrors writeObject, creating the object through
 * its public no-argument constructor before it reads its state.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes and reads null, strings, and Drawables and ColorValues by class
 * name and state.
 */
public final class ObjectStreams {

    public static void writeObject(Object value, DataOutputStream target) throws IOException {
        if (value == null) {
            target.writeByte(0);
        } else if (value instanceof String) {
            target.writeByte(1);
            target.writeUTF((String) value);
        } else {
            target.writeByte(2);
            target.writeUTF(value.getClass().getName());
            if (value instanceof Drawable) {
                ((Drawable) value).writeState(target);
            } else {
                ((ColorValue) value).writeState(target);
            }
        }
    }

    public static Object readObject(DataInputStream source) throws IOException {
        byte kind = source.readByte();
        if (kind == 0) {
            return null;
        }
        if (kind == 1) {
            return source.readUTF();
        }
        Object value;
        try {
            // Any tag other than 0 and 1 takes this path; a failed lookup or instantiation becomes
            // an IOException carrying the exception's text.
            value = Class.forName(source.readUTF()).newInstance();
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
        if (value instanceof Drawable) {
            ((Drawable) value).readState(source);
        } else {
            ((ColorValue) value).readState(source);
        }
        return value;
    }
}
