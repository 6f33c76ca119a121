package unnamed;

import java.util.Hashtable;

/**
 * How to register or unregister: an SMS (value "0": text and number) or a
 * text to show (value "1").
 */
public final class Action {
    public static final String REGISTER = "register";
    public static final String UNREGISTER = "unregister";

    private static Hashtable actions = new Hashtable();

    private final String value;
    final String text;
    final String link;

    public Action(String value, String text, String link) {
        this.value = value;
        this.text = text;
        this.link = link;
    }

    public final String getValue() {
        return value;
    }

    /**
     * A later add for the same target replaces the earlier action; the table is static, so all
     * instances share it.
     */
    public static void add(Action action, String target) {
        actions.put(target, action);
    }

    public static Action getAction(String key) {
        return (Action) actions.get(key);
    }
}
