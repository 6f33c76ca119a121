/*
 * Splits text at delimiter characters one token at a time; after each token the delimiters are
 * skipped and hasMore refreshed, so callers loop while hasMore.
 */
package unnamed;

/**
 * Splits a text at any of the delimiter characters; empty tokens are skipped.
 */
public final class StringTokenizer {
    public boolean hasMore;
    private final String text;
    private final String delimiters;
    private int position;

    public StringTokenizer(String text, String delimiters) {
        this.text = text;
        this.delimiters = delimiters;
        // Leading delimiters are skipped; text of only delimiters leaves hasMore false.
        skipDelimiters();
    }

    public final String nextToken() {
        int start = position;
        while (position < text.length() && delimiters.indexOf(text.charAt(position)) < 0) {
            position++;
        }
        // Example: "a,,b" with "," gives "a", then "b", then hasMore is false; called with hasMore
        // false it returns "".
        String token = text.substring(start, position);
        skipDelimiters();
        return token;
    }

    private void skipDelimiters() {
        while (position < text.length() && delimiters.indexOf(text.charAt(position)) >= 0) {
            position++;
        }
        hasMore = position < text.length();
    }
}
