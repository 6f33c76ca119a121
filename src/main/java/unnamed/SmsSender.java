package unnamed;

import com.mp.mnews.MnewsMidlet;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {

    private String msgContent;
    private String number;
    private MnewsMidlet mNews = null;
    private boolean leaveBoard = false;

    /**
     * Shared by all instances; true from send until the worker thread finishes, whether the send
     * succeeded or failed.
     */
    public static boolean sending = false;

    public SmsSender() {
        msgContent = "";
        number = "";
    }

    public SmsSender(MnewsMidlet mNews) {
        this.mNews = mNews;
        msgContent = "";
        number = "";
    }

    public final void run() {
        StringBuffer sb =
                new StringBuffer(20);
        sb.append("sms://");
        sb.append(number);
        String address = sb.toString();

        MessageConnection conn = null;
        try {
            conn = (MessageConnection)Connector.open(address);
            TextMessage message = (TextMessage)conn.newMessage(MessageConnection.TEXT_MESSAGE);
            message.setAddress(address);
            message.setPayloadText(msgContent);
            conn.send(message);
            if (mNews != null) {
                mNews.createReportBoard("Đã gửi !", false);
            }
            // Refreshing the subscription happens only after a successful send and only when the
            // caller asked for it.
            if (leaveBoard) {
                mNews.refreshSubscription();
            }
        } catch (Exception e) {
            if (mNews != null) {
                mNews.createReportBoard("Thất bại !", false);
            }
        }
        if (conn != null) {
            try {
                conn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        sending = false;
    }

    public final void send(String msgContent, String number, boolean leaveBoard) {
        SmsSender.sending = true;
        this.leaveBoard = leaveBoard;
        this.msgContent = msgContent;
        this.number = number;
        Thread th = new Thread(this);
        th.start();
    }

}
