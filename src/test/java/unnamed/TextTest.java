/*
 * Runs without the service: StringTokenizer skips empty tokens between repeated delimiters, and
 * ResourceReader.readChar decodes UTF-8 one code point per call and returns -1 at the end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

/** StringTokenizer and ResourceReader's UTF-8. */
public class TextTest {

    @Test
    public void tokensSkipEmptyOnes() {
        StringTokenizer t = new StringTokenizer(".vne-ts-Thời sự-7..vne-kd-Kinh doanh-3.", ".");
        assertEquals("vne-ts-Thời sự-7", t.nextToken());
        assertEquals("vne-kd-Kinh doanh-3", t.nextToken());
        assertFalse(t.hasMore);
        assertFalse(new StringTokenizer("..", ".").hasMore);
    }

    @Test
    public void readsUtf8OneCharacterAtATime() throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream("aớ€\uD83D\uDE00".getBytes("UTF-8")));
        assertEquals('a', ResourceReader.readChar(in));
        assertEquals('ớ', ResourceReader.readChar(in));
        assertEquals('€', ResourceReader.readChar(in));
        // The four-byte character comes back as one int, 0x1F600, rather than as two surrogate
        // chars.
        assertEquals(0x1F600, ResourceReader.readChar(in));
        assertEquals(-1, ResourceReader.readChar(in));
    }
}
