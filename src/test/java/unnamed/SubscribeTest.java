/*
 * Checks subscribing and unsubscribing by SMS. Confirming a choice sends a message, which the
 * emulator's SMS Connection records in SENT. Each message is compared as number and text built
 * from the register or unregister action, the subscription or unregister code, and the client id.
 * It also covers a send that does not reload the list, and an action that is shown rather than
 * sent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.cldc.sms.Connection;

public class SubscribeTest extends MnewsCase {

    /**
     * Only the first sent message is read, so each test expects exactly one send. The first array
     * element is the number and the second the text.
     */
    private static String sms() {
        waitFor("SMS", () -> !Connection.SENT.isEmpty());
        String[] sms = Connection.SENT.get(0);
        return sms[0] + ": " + sms[1];
    }

    @Test
    public void subscribeToOnePaper() throws Exception {
        startListed();
        fire("Tuổi Trẻ");
        waitForText("|Bạn có muốn đăng ký đọc báo Tuổi Trẻ với giá cước là 500 vnđ/ngày|Đồng Ý|Hủy bỏ|");
        fire("Hủy bỏ");
        waitForText("|ĐĂNG KÝ ĐỌC TẤT CẢ CÁC BÁO|");
        fire("Tuổi Trẻ");
        watch();
        fire("Đồng Ý");
        // The text is the register action "MN DK", then subscription 2 and client C1, sent to
        // 8055.
        assertEquals("8055: MN DK 2 C1", sms());
        waitFor("Đã gửi !, then the list", () -> seen("|Đã gửi !|") != null && text().endsWith("|Thanh Niên|"));
    }

    @Test
    public void aSendThatAsksNoRefreshLeavesTheBoardUp() throws Exception {
        startListed();
        // Calls SmsSender directly; the last argument false is the case where no refresh follows
        // the send.
        new SmsSender(midlet).send("MN DK 2 C1", "8055", false);
        assertEquals("8055: MN DK 2 C1", sms());
        waitForText("|Đã gửi !|");
        Thread.sleep(2000); // a refresh would have replaced the board by now
        assertTrue(text(), text().contains("|Đã gửi !|"));
    }

    @Test
    public void subscribeToAllPapers() throws Exception {
        startListed();
        fire("ĐĂNG KÝ ĐỌC TẤT CẢ CÁC BÁO");
        waitForText("Bạn có muốn đăng ký đọc tất cả các báo với giá cước là 1000 vnđ/ngày ?");
        fire("Đồng Ý");
        // Subscription 4 is the one that covers all papers.
        assertEquals("8055: MN DK 4 C1", sms());
    }

    @Test
    public void unsubscribeWithNothingPaid() throws Exception {
        startListed();
        command("Hủy dịch vụ");
        waitForText("|Bạn chưa đăng ký đọc báo nào!|");
    }

    @Test
    public void unsubscribeAPaidPaper() throws Exception {
        news.markPaid("C1", "1");
        startListed();
        // Once subscription 1 is paid, the list splits into a registered section and an
        // unregistered one.
        assertTrue(text(), text().endsWith("|BÁO ĐÃ ĐĂNG KÝ|VnExpress| |BÁO CHƯA ĐĂNG KÝ|Tuổi Trẻ|Thanh Niên|"));
        command("Hủy dịch vụ");
        waitForText("|Bạn có muốn hủy báo|VnExpress;Tất cả các báo;|Đồng Ý|Hủy bỏ|");
        fire("Đồng Ý");
        // HUY1 is the unregister code that the service gives subscription 1.
        assertEquals("8055: MN HUY HUY1 C1", sms());
    }

    @Test
    public void unsubscribeAllPapers() throws Exception {
        news.markPaid("C1", "4");
        startListed();
        command("Hủy dịch vụ");
        waitForText("|Bạn có muốn hủy tất cả các báo đã đăng ký không?|");
        fire("Đồng Ý");
        assertEquals("8055: MN HUY HUY4 C1", sms());
    }

    @Test
    public void anActionOfAnotherTypeIsShownNotSent() throws Exception {
        startListed();
        // The replaced action's type is "1" with an empty link, so sendRegistration must show its
        // text and send no SMS.
        midlet.methodRegister = new Action("1", "Gọi 1900 để đăng ký", "");
        new RegisterSender(midlet).sendRegistration("C1", "2", false);
        waitForText("|Gọi 1900 để đăng ký|");
        assertTrue(Connection.SENT.isEmpty());
    }
}
