package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

/**
 * Reads UTF-8 text, from a resource or one character at a time from a stream.
 */
public final class ResourceReader {

    /** @return the resource's text, or an empty string when it cannot be read. */
    public static String readResource(String path, MIDlet midlet) {
        StringBuffer text = new StringBuffer();
        // Looked up through the MIDlet's class, so the path is resolved against its jar.
        InputStream in = midlet.getClass().getResourceAsStream(path);
        if (in == null) {
            return "";
        }
        try {
            DataInputStream data = new DataInputStream(in);
            int c;
            while ((c = readChar(data)) != -1) {
                text.append((char) c);
            }
            // Not reached after a read error; the text read so far is still returned.
            data.close();
        } catch (IOException e) {
        }
        return text.toString();
    }

    /** @return the next character, decoded from UTF-8, or -1 at the end. */
    public static int readChar(DataInputStream in) throws IOException {
        // At the end read() gives -1, which is below 0x80 and so returned as it is.
        int c = in.read();
        if (c < 0x80) {
            return c;
        }
        // The lead byte tells the count of continuation bytes: 0xC3 0xA9 gives (0x03 << 6) | 0x29
        // = 0xE9.
        int more = (c >= 0xF0) ? 3 : (c >= 0xE0) ? 2 : 1;
        // Keeps the lead byte's payload bits: 0x1F, 0x0F or 0x07 for one, two or three more bytes.
        c &= 0x3F >> more;
        while (more-- > 0) {
            int b = in.read();
            // A sequence cut short by the end of the stream ends the text.
            if (b == -1) {
                return -1;
            }
            c = (c << 6) | (b & 0x3F);
        }
        return c;
    }
}
