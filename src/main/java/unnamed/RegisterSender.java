package unnamed;

import com.mp.mnews.MnewsMidlet;

/**
 * Registers or unregisters a subscription the way the service's action says:
 * an SMS (type "0") or a text to read (otherwise).
 */
public final class RegisterSender {
    private final MnewsMidlet midlet;

    public RegisterSender(MnewsMidlet midlet) {
        this.midlet = midlet;
    }

    public void sendRegistration(String clientId, String code, boolean unregister) {
        Action action = unregister ? midlet.methodUnsubscriber : midlet.methodRegister;
        if (action == null) {
            return;
        }
        if ("0".equals(action.getValue())) {
            new SmsSender(midlet).send(action.text + " " + code + " " + clientId, action.link, true);
        } else {
            midlet.createReportBoard(action.text, false);
        }
    }
}
