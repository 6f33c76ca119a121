/*
 * Shows a form with one phone-number field and Send and Back commands, and listens to its own
 * commands. Send passes the typed number to the midlet's invite sender; Back returns to the main
 * page.
 */
package unnamed;

import com.mp.mnews.MnewsMidlet;

/**
 * Asks for a friend's phone number and sends the invitation.
 */
public final class TellFriendForm extends BaseScreen implements CommandListener {
    public final MnewsMidlet midlet;
    private final TextField phoneNumber = new TextField("Số điện thoại của bạn bè", "", 15, javax.microedition.lcdui.TextField.PHONENUMBER);
    private final Command send = new Command("Gửi", Command.OK, 1);
    private final Command back = new Command("Quay lại", Command.BACK, 2);

    public TellFriendForm(MnewsMidlet midlet) {
        super("Giới thiệu cho bạn bè");
        this.midlet = midlet;
        addItem(phoneNumber);
        addCommand(send);
        addCommand(back);
        setCommandListener(this);
        // Creating the form is enough to put it on screen, because the constructor shows it at
        // once.
        DisplayManager.getDisplay(midlet).setCurrent(this);
    }

    public void commandAction(Command c, Displayable d) {
        if (c == send) {
            // The field starts empty and only changes when its text box is confirmed, so an empty
            // number can be passed here.
            midlet.sendInviteFirend(phoneNumber.getString());
        } else if (c == back) {
            midlet.showMainPage();
        }
    }
}
