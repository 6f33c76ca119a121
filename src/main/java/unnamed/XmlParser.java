package unnamed;

import java.io.IOException;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser over kXML that keeps the current event and tag name at hand
 * and reports malformed input as ParseException.
 */
public final class XmlParser {
    /** Names of the event types, by their number. */
    public static final String[] TYPES = KXmlParser.TYPES;

    /** The current event type (XmlPullParser.START_TAG, END_TAG, ...). */
    public int eventType;
    /** The name of the current tag, or null. */
    public String currentName;
    private final KXmlParser parser = new KXmlParser();

    public final void parse(Reader reader) throws ParseException {
        try {
            // Errors from kXML are rethrown as ParseException so callers handle one type.
            parser.setInput(reader);
        } catch (XmlPullParserException e) {
            throw new ParseException(e.getMessage());
        }
        // Sets eventType and currentName for the first event.
        update();
    }

    public final int next() throws IOException, ParseException {
        try {
            parser.next();
        } catch (XmlPullParserException e) {
            throw new ParseException(e.getMessage());
        }
        return update();
    }

    public final String nextText() throws IOException, ParseException {
        try {
            String text = parser.nextText();
            // After nextText the parser is on the end tag, which update records.
            update();
            return text;
        } catch (XmlPullParserException e) {
            throw new ParseException(e.getMessage());
        }
    }

    public final String getAttributeValue(String namespace, String name) {
        return parser.getAttributeValue(namespace, name);
    }

    public final boolean getFeature(String name) {
        return parser.getFeature(name);
    }

    /**
     * Always throws, adding the parser's position to the message.
     */
    public final void exception(String message) throws ParseException {
        throw new ParseException(message + " " + parser.getPositionDescription());
    }

    /**
     * Called after every move so eventType and currentName follow the parser.
     */
    private int update() {
        try {
            eventType = parser.getEventType();
        } catch (XmlPullParserException e) {
            // -1 stands for an event type the parser could not give.
            eventType = -1;
        }
        currentName = parser.getName();
        return eventType;
    }
}
