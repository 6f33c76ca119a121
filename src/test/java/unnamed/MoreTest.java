/*
 * Drives the running MIDlet through its tell-a-friend, help, exit and update screens against a
 * NewsService on a local port, then asserts on the shown text and commands. Each test starts from
 * the listed papers and acts with fire or command, then waits for the expected text before going
 * on. Tell-a-friend results are also checked in news.invitations, the numbers the service
 * accepted. The update test starts its own service with a newer version before the MIDlet starts.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

import newsservice.NewsService;

/** Tell a friend, help, exit and update. */
public class MoreTest extends MnewsCase {

    /**
     * Opens the friend's-number field and waits until the current displayable is a CommandTextBox
     * before casting it. It then sends TextField.OK through the emulator's display access, so the
     * command goes the way a user's would, and waits for the number to show beside its label.
     */
    private void typeNumber(String number) {
        fire("Số điện thoại của bạn bè");
        waitFor("the text box", () -> Display.getDisplay(midlet).getCurrent() instanceof CommandTextBox);
        CommandTextBox box = (CommandTextBox) Display.getDisplay(midlet).getCurrent();
        box.setString(number);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(TextField.OK, box);
        waitForText("|Số điện thoại của bạn bè " + number + "|");
    }

    @Test
    public void tellAFriend() throws Exception {
        startListed();
        command("Giới thiệu cho bạn bè");
        typeNumber("0912345678");
        command("Gửi");
        waitForText("|Đã gửi thông tin tới bạn của bạn!|");
        // The service adds a number to invitations only when it matches an optional plus and 8 to
        // 15 digits, which "0912345678" does.
        assertEquals("[0912345678]", news.invitations.toString());
    }

    @Test
    public void aWrongNumberIsRefused() throws Exception {
        startListed();
        command("Giới thiệu cho bạn bè");
        // Sending with no number typed yet must bring up the wrong-number prompt.
        command("Gửi");
        waitForText("|Số điện thoại điện thoại không đúng! Thử lại ?|");
        command("OK");
        // "12ab" has letters, so it fails the service's 8-to-15-digit rule for introduce, and the
        // failure message is expected.
        typeNumber("12ab");
        command("Gửi");
        waitForText("|Giới thiệu thất bại|");
        command("OK");
        // watch() comes before the second send, so the wait screen can be found afterwards with
        // seen(). The test then checks that the wait screen offers only "Quay lại" while the
        // request runs.
        watch();
        command("Gửi");
        waitFor("the wait screen, then the answer", () -> seen("Kích hoạt chương trình|") != null && text().contains("|Giới thiệu thất bại|"));
        assertArrayEquals(new String[] {"Quay lại"}, commands(seen("Kích hoạt chương trình|")));
        command("OK");
        command("Quay lại");
        waitForText("|Thanh Niên|");
    }

    @Test
    public void helpUnderTheLogo() throws Exception {
        startListed();
        command("Trợ giúp");
        waitForText("Trợ giúp|Mnews - đọc báo trên điện thoại.");
        assertTrue(((BaseScreen) shown()).header instanceof ImageItem);
        command("Quay lại");
        waitForText("|Thanh Niên|");
    }

    @Test
    public void exitAsksFirst() throws Exception {
        startListed();
        command("Thoát");
        waitForText("|Bạn có muốn thoát không ?|Đồng Ý|Hủy bỏ|");
        fire("Hủy bỏ");
        waitForText("|Thanh Niên|");
        command("Thoát");
        fire("Đồng Ý");
        // The exit is confirmed once the emulator's current MIDlet is no longer this one.
        waitFor("the end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        midlet = null;
    }

    @Test
    public void updateToANewerVersion() throws Exception {
        news.stop();
        // The service compares versions part by part, so 1.10.0 counts as newer than its default
        // 1.9.10 (9 < 10) even though it sorts lower as text.
        System.setProperty("newsservice.newest", "1.10.0");
        // Port 0 takes any free port, so the MIDlet is started on news.getPort() rather than a
        // fixed number.
        news = new NewsService(0, new File("stubs/newsservice"));
        news.start();
        Vector requests = new Vector();
        // Collects the text of every emulator message, so the download link can still be seen
        // after the MIDlet has ended.
        Message.addListener((level, title, text, e) -> requests.add(text));
        startMidlet(news.getPort());
        waitForText("|Đã có phiên bản mới, bạn có muốn cập nhật phiên bản mới không?|");
        fire("Đồng Ý");
        waitFor("the end", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        midlet = null;
        // With newsservice.download unset, the service's link is its own base address plus
        // "/Mnews.jad".
        waitFor("the link handed on", () -> requests.toString().contains("http://127.0.0.1:" + news.getPort() + "/Mnews.jad"));
    }
}
