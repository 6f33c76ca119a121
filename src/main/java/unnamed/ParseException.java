package unnamed;

/**
 * Thrown when a response is not the XML that was expected.
 */
public final class ParseException extends Exception {
    public ParseException(String message) {
        super(message);
    }
}
