package unnamed;

import javax.microedition.lcdui.TextBox;

/**
 * A TextBox that takes application commands and forwards its command events
 * to an action handler.
 */
public final class CommandTextBox extends TextBox implements Resizable {
    public CommandTextBox(String title, String text, int maxSize, int constraints) {
        super(title, text, maxSize, constraints);
    }
    
    /**
     * Adds a menu command
     * @param cmd This command will be appended to the menu.
     */
    public final void addMenuCommand(AppCommand cmd) {
        this.addCommand(cmd);
    }
    
    /**
     * Used to set the action listener that will receive all menu events.
     * @param actionListener This handler will receive all events for the box's commands.
     */
    public final void setActionListener(ActionHandler actionListener) {
        this.setCommandListener(new CommandHandler(actionListener, this));
    }
    
    /**
     * Don't care about size changes.
     * @param w The new width.
     * @param h The new height.
     */
    public final void sizeChanged(int w, int h) {
    }
}
