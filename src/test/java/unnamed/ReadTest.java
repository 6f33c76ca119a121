/*
 * Exercises reading behind a paid subscription: opening a paper, choosing its category tabs,
 * paging a category, moving between articles, viewing images and refreshing. It also covers the
 * service stopping, or stopping and coming back. openArticle builds on openPaper, so tests start
 * from a known paper or article screen.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import newsservice.NewsService;

/** Reading, behind the subscription that the stand-in's test-only call marks paid. */
public class ReadTest extends MnewsCase {

    /**
     * markPaid runs before the first listing, so the subscriptions reply already shows
     * subscription 1 as registered for C1.
     */
    private void openPaper() throws Exception {
        news.markPaid("C1", "1");
        startListed();
        fire("VnExpress");
        waitForText("|Thời sự|Kinh doanh|");
        assertEquals("VnExpress", text(((BaseScreen) shown()).header));
    }

    private void openArticle() throws Exception {
        openPaper();
        fire("Thời sự");
        waitForText("Hà Nội đón đợt rét đầu mùa");
        fire("Sửa xong cầu Long Biên");
        waitForText("|Sửa xong cầu Long Biên|    Cầu Long Biên thông xe");
    }

    private static ImageItem image(int i) {
        return (ImageItem) ((BaseScreen) shown()).getItem(i);
    }

    @Test
    public void aPaperOpensAfterTheServiceClosedTheConnectionAndCameBack() throws Exception {
        news.markPaid("C1", "1");
        startListed();
        news.stop();
        Thread.sleep(1500); // the network thread reads the end of the stream meanwhile
        // The service is rebuilt on the same port, so the address the MIDlet already uses still
        // works. The new instance reloads client ids from the clients file, so C1 stays known.
        news = new NewsService(news.getPort(), new File("stubs/newsservice"));
        news.start();
        // Paid marks live only in the old instance, so they are set again here.
        news.markPaid("C1", "1");
        fire("VnExpress");
        waitForText("|Thời sự|Kinh doanh|");
    }

    @Test
    public void withTheServiceGoneOpeningACategoryOffersToQuit() throws Exception {
        openPaper();
        news.stop();
        Thread.sleep(1500);
        fire("Thời sự");
        waitForText("Không thể kết nối tới server.");
    }

    @Test
    public void chosenCategoriesAreTheTabsAndAreKept() throws Exception {
        openPaper();
        command("Chọn chủ đề");
        waitForText("Chọn chủ đề|Thời sự;Kinh doanh;|");
        fire("Thời sự");
        command("Chọn");
        // With "Thời sự" unchecked, "Kinh doanh" must be the only tab left.
        waitFor("only the chosen tab", () -> text().equals("|Kinh doanh|"));
        fire("Kinh doanh");
        waitForText("|Giá vàng tăng nhẹ 10/12/2026|Xuất khẩu gạo đạt kỷ lục 08/12/2026|Ngân hàng giảm lãi suất 03/12/2026|");
        assertEquals(-1, midlet.calcItem(0));
        command("Quay lại");
        command("Quay lại");
        fire("VnExpress");
        // Leaving the paper and opening it again must keep the same single tab.
        waitFor("only the chosen tab", () -> text().equals("|Kinh doanh|"));
    }

    @Test
    public void pagesOfACategory() throws Exception {
        openPaper();
        fire("Thời sự");
        waitForText("|Mưa lớn ở miền Trung 06/12/2026|Tin tiếp theo >>|");
        assertEquals(0, midlet.calcItem(0));
        assertEquals(2, midlet.calcItem(1));
        fire("Tin tiếp theo >>");
        waitForText("|Đường sắt trên cao chạy thêm chuyến 05/12/2026|Trồng thêm cây xanh ven hồ 04/12/2026|<< Tin trước|");
        fire("<< Tin trước");
        waitForText("|Hà Nội đón đợt rét đầu mùa 10/12/2026|");
        // Pages hold five items: 0 items need 0 pages, 1 to 5 need 1, 6 to 10 need 2, and 11 need
        // 3.
        assertEquals("0 1 1 2 2 3", midlet.getNumOfPages(0) + " " + midlet.getNumOfPages(1) + " " + midlet.getNumOfPages(5)
                + " " + midlet.getNumOfPages(6) + " " + midlet.getNumOfPages(10) + " " + midlet.getNumOfPages(11));
    }

    @Test
    public void readAnArticleAndTheNextAndPrevious() throws Exception {
        openArticle();
        IndexGroup index = ((BaseScreen) shown()).index;
        // The index is labelled with the category title and shows this article as 3 of 5.
        assertEquals("Thời sự 3/5", index.label + " " + index.getString(index.getSelectedIndex()));
        // Thumbnails are 40 pixels wide, against 160 for the full image in the image view.
        waitFor("thumbnails", () -> image(2).image.getWidth() == 40 && image(3).image.getWidth() == 40);
        key(Canvas.RIGHT);
        waitForText("|Khai mạc hội chợ sách|");
        command("Tin trước");
        waitForText("|Sửa xong cầu Long Biên|");
        command("Tin tiếp theo");
        command("Tin tiếp theo");
        waitForText("|Mưa lớn ở miền Trung|");
        key(Canvas.RIGHT);
        waitForText("|Hà Nội đón đợt rét đầu mùa|");
        key(Canvas.LEFT);
        // After LEFT the text is checked at once, without waiting.
        assertTrue(text(), text().contains("|Mưa lớn ở miền Trung|"));
    }

    @Test
    public void viewTheImagesOfAnArticle() throws Exception {
        openArticle();
        fire("Cầu Long Biên");
        waitForText("|Cầu Long Biên||");
        waitFor("the full image", () -> image(1).image.getWidth() == 160);
        Object first = image(1).image;
        command("Next");
        // The image object is compared by identity, so any new image passes, not only one of a
        // different size.
        waitFor("the next image", () -> image(1).image != first);
        command("Quay lại");
        waitForText("|Sửa xong cầu Long Biên|");
    }

    @Test
    public void refreshAsksTheServiceAgain() throws Exception {
        openArticle();
        watch();
        // watch() comes before the refresh, so the wait screen can be checked afterwards: it must
        // offer only "Thoát".
        command("Tải lại");
        waitFor("the wait screen, then the article", () -> seen("Kích hoạt chương trình|") != null && text().contains("|Sửa xong cầu Long Biên|"));
        assertArrayEquals(new String[] {"Thoát"}, commands(seen("Kích hoạt chương trình|")));
    }
}
