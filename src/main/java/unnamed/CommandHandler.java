/*
 * Adapts the platform's command callback to an ActionHandler, passing the fixed CommandTextBox
 * given at construction instead of the displayable the platform reports.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Hands the commands of a CommandTextBox on to its action handler.
 */
public final class CommandHandler implements CommandListener {
    private final ActionHandler handler;
    private final CommandTextBox box;

    public CommandHandler(ActionHandler handler, CommandTextBox box) {
        this.handler = handler;
        this.box = box;
    }

    public final void commandAction(Command c, Displayable d) {
        // Only AppCommands may be added to the box, since this cast throws ClassCastException for
        // any other Command.
        handler.handleAction((AppCommand) c, box);
    }
}
