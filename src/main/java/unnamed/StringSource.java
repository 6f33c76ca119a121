package unnamed;

import java.io.IOException;
import java.io.Reader;

/**
 * Contains method for reading character data from a String.
 * Functions just like the StringReader in J2SE.
 */
public final class StringSource extends Reader {
    
    /** The string to read from; null once the reader is closed. */
    private String source;
    /** The length of the source string. */
    private int length;
    /** The current reading position. */
    private int position = 0;
    /** Last mark() position. */
    private int markPosition;
   
    /**
     * Length is taken once here. Contents must not be null.
     */
    public StringSource(String contents) {
        source = contents;
        length = contents.length();
    }

    /**
     * After this, read, mark, reset and ready throw IOException. Closing twice has no further
     * effect.
     */
    public final void close() {
        synchronized (lock) {
            // Just set the reference to the source string to null.
            source = null;
        }
    }

    /**
     * readAheadLimit is ignored, so the mark stays valid however far the reader moves on.
     */
    public final void mark(int readAheadLimit) throws IOException {
        synchronized (lock) {
            // Check for StringReader closed:
            if (source == null) {
                throw new IOException("stream closed");
            }
            // Just set the markPosition
            markPosition = position;
        }
    }

    public final boolean markSupported() {
        return true;
    }

    public final int read() throws IOException {
        synchronized (lock) {
		// Check for StringReader closed:
		if (source == null) {
			throw new IOException("stream closed");
		}
            // Are we at end of string?
            if (position >= length) {
                return -1;
            }

                return source.charAt(position++);
	}
    }

    public final int read(char[] cbuf, int off, int len) throws IOException {
        int count;
        synchronized (lock) {
            // Check for StringReader closed:
            if (source == null) {
                throw new IOException("stream closed");
            }
            // Check for illegal, OutOfBounds read:
            if ((off < 0) || (len < 0) || ((off + len) > cbuf.length)) {
                throw new ArrayIndexOutOfBoundsException();
            }
            // Are we at end of string?
            if (position >= length) {
                return -1;
            }
            // Holds the end index first, clamped to the string length. For example, length 10,
            // position 7 and len 5 give end 10, so 3 chars are copied and 3 is returned.
            count = Math.min(length, (position + len));
            // Copy out the chars...
            source.getChars(position, count, cbuf, off);
            // Advance the position past the copied chars.
            count -= position;
            position += count;
        }
        return (count);
    }

    public final boolean ready() throws IOException {
	// Check for StringReader closed:
	if (source == null) {
            throw new IOException("stream closed");
	}
	// According to J2SE, StringReader is always ready.
	return true;
    }

    /**
     * markPosition starts at 0, so reset without an earlier mark returns to the start.
     */
    public final void reset() throws IOException {
        synchronized (lock) {
            // Check for StringReader closed:
            if (source == null) {
                throw new IOException("stream closed");
            }
            // Just reset the position to the last mark.
            position = markPosition;
        }
    }

    public final long skip(long ns) {
        synchronized (lock) {
            // Trim the skip count:
            ns = Math.min(length - position, ((ns < 0)? 0 : ns));
            // Update the position field:
            position += (int)ns;
        }
        return (ns);
    }

}
