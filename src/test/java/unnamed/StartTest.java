/*
 * Covers start-up: the first start registers and stores client id C1 in the record store, a
 * restart with a kept id checks it without registering again, and an unreachable service offers to
 * quit. A last test checks that RecordStore keeps one value per name.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.microemu.MIDletBridge;

import com.mp.mnews.MnewsMidlet;

public class StartTest extends MnewsCase {

    @Test
    public void firstStartRegistersChecksAndListsThePapers() throws Exception {
        startListed();
        assertTrue(text(), text().endsWith("|ĐĂNG KÝ ĐỌC TẤT CẢ CÁC BÁO|VnExpress|Tuổi Trẻ|Thanh Niên|"));
        assertArrayEquals(new String[] {"Thoát", "Chọn", "Giới thiệu cho bạn bè", "Hủy dịch vụ", "Trợ giúp"}, commands(shown()));
        // The service numbers new ids after the highest id in its clients file, so C1 means that
        // file held no earlier ids.
        assertEquals("C1", MnewsMidlet.tmpRms.get(MnewsMidlet.CLIENT_INFO));
    }

    @Test
    public void aStartThatKeptItsClientIdOnlyChecksIt() throws Exception {
        startListed();
        news.markPaid("C1", "1");
        // Starting again with C1 kept must not register anew. Each registration appends a line to
        // the clients file, which must still hold only C1.
        MIDletBridge.getMIDletAccess(midlet).startApp();
        waitForText("BÁO ĐÃ ĐĂNG KÝ|VnExpress|");
        assertEquals("[C1]", Files.readAllLines(Paths.get(System.getProperty("newsservice.clients"))).toString());
    }

    @Test
    public void withTheServiceDownItOffersToQuit() throws Exception {
        // Opening and closing a ServerSocket yields a port that nothing listens on.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        startMidlet(closed.getLocalPort());
        waitForText("Không thể kết nối tới server. Bạn vui lòng kiểm tra lại cài đặt mạng. Bạn có muốn thoát không ?|Đồng Ý|Hủy bỏ|");
    }

    @Test
    public void recordStoreKeepsOneValueAName() throws Exception {
        startListed();
        RecordStore store = MnewsMidlet.tmpRms;
        store.save("a", "x");
        // A second save under the same name replaces the first value.
        store.save("b", "x");
        assertEquals("b", store.get("x"));
        store.delete("x");
        // After delete, get throws IOException instead of returning null.
        try {
            store.get("x");
            fail("nothing is stored");
        } catch (IOException expected) {
        }
        // A null value is stored and read back as null.
        store.save(null, "y");
        assertEquals(null, store.get("y"));
    }
}
