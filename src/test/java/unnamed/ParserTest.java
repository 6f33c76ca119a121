/*
 * Checks ResponseParser against real replies from NewsService. ask posts one XML request over a
 * raw socket and reads the reply until its closing protocol tag, and check fetches the HTTP /check
 * answer. Each test compares the parsed subscriptions, categories, items, articles, status, type
 * or result with values set through markPaid, a service restart or the loaded data.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Vector;

import org.junit.Test;

/** ResponseParser on the news stand-in's answers. */
public class ParserTest extends MnewsCase {

    /**
     * Content-Length is body.length(), a count of chars, while the service counts the body's UTF-8
     * bytes. Every request body here is ASCII, so the two agree.
     */
    private String ask(String body) throws Exception {
        try (Socket socket = new Socket("127.0.0.1", news.getPort())) {
            OutputStream out = socket.getOutputStream();
            out.write(("POST / HTTP/1.1 \r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes("UTF-8"));
            InputStream in = socket.getInputStream();
            StringBuilder answer = new StringBuilder();
            // Reading stops at "</protocol>" because the service keeps the connection open for
            // further POSTs, so no end of stream arrives.
            while (answer.indexOf("</protocol>") < 0) {
                // DataInputStream keeps no buffer of its own, so wrapping the stream anew on each
                // call loses no bytes. readChar decodes one whole UTF-8 character at a time.
                answer.append((char) ResourceReader.readChar(new java.io.DataInputStream(in)));
            }
            return answer.toString();
        }
    }

    private String check(String client) throws Exception {
        URL url = new URL("http://127.0.0.1:" + news.getPort() + "/check?client=" + client + "&version=1.9.10");
        // Version 1.9.10 equals the service's default newest version, so no update link comes back
        // unless newest is raised.
        return ResponseParser.parseStatus(new InputStreamReader(url.openStream(), "UTF-8"));
    }

    @Test
    public void subscriptionsAndTheirActions() throws Exception {
        // Only the pair C7 and subscription 2 answers registered="true"; the other subscriptions
        // and clients stay unpaid.
        news.markPaid("C7", "2");
        Vector subs = ResponseParser.parseSubscriptions(ask("<protocol type=\"getsubscriptions\"><client>C7</client></protocol>"));
        assertEquals(4, subs.size());
        Subscription paid = (Subscription) subs.elementAt(1);
        assertEquals("2 500 HUY2 true", paid.id + " " + paid.price + " " + paid.unsubscribeId + " " + paid.registered);
        assertTrue(((MenuItem) paid.papers.elementAt(0)).subscribed);
        Subscription all = (Subscription) subs.elementAt(3);
        assertFalse(all.registered || ((MenuItem) all.papers.elementAt(0)).subscribed);
        assertEquals(3, all.getPriority());
        assertTrue(all.matches("tn") && !paid.matches("tn"));
        // The action records follow </subscriptions> in the same reply. The assertion relies on
        // parseSubscriptions having made them available through Action.getAction.
        assertEquals("MN DK 8055", Action.getAction(Action.REGISTER).text + " " + Action.getAction(Action.REGISTER).link);
        assertEquals("MN HUY", Action.getAction(Action.UNREGISTER).text);
    }

    @Test
    public void categoriesItemsAndArticles() throws Exception {
        Vector cats = ResponseParser.parseCategories(ask("<protocol type=\"getcategories\"><newspaper>vne</newspaper></protocol>"));
        Category cat = (Category) cats.elementAt(0);
        assertEquals("vne vnets Thời sự 7", cat.id + " " + cat.key + " " + cat.title + " " + cat.count);
        assertEquals(2, cats.size());
        // The service serves items from index 5 up to min(5 + 5, size). With the seven articles
        // counted above, that is indexes 5 and 6, so two items.
        Vector items = ResponseParser.parseItems(ask("<protocol type=\"getcontent\"><category>vnets</category><startIndex>5</startIndex><count>5</count></protocol>"));
        assertEquals(2, items.size());
        assertEquals("a6 05/12/2026", ((NewsItem) items.elementAt(0)).id + " " + ((NewsItem) items.elementAt(0)).date);
        FullNews article = ResponseParser.parseArticle(ask("<protocol type=\"readcontent\"><content>a3</content></protocol>"));
        // The base URL is the article's source attribute, which the service sets to its own
        // address plus "/img/".
        assertEquals("http://127.0.0.1:" + news.getPort() + "/img/", article.getBaseUrl());
        Vector image = (Vector) article.getContent().elementAt(2);
        assertEquals("[img, Xe qua cầu, t3.png, http://127.0.0.1:" + news.getPort() + "/img/f3.png]", image.toString());
        // For an unknown id the service sends result code 1 with no article, and parseArticle
        // gives null.
        assertNull(ResponseParser.parseArticle(ask("<protocol type=\"readcontent\"><content>zz</content></protocol>")));
    }

    @Test
    public void statusTypeAndResult() throws Exception {
        String register = ask("<protocol type=\"register\"/>");
        assertEquals("register", ResponseParser.parseType(register));
        // A client id the service has on record checks as "true", and C9 is not among them.
        assertEquals("true", check("C1"));
        assertEquals("false", check("C9"));
        System.setProperty("newsservice.newest", "1.10.0");
        news.stop();
        // After the restart on a new port, older("1.9.10", "1.10.0") finds 9 < 10 in the second
        // part. The status is then followed by '|' and the download link.
        news = new newsservice.NewsService(0, new java.io.File("stubs/newsservice"));
        news.start();
        assertEquals("true|http://127.0.0.1:" + news.getPort() + "/Mnews.jad", check("C1"));
        assertTrue(ResponseParser.isResponseOk(ask("<protocol type=\"introduce\"><phoneNumber>0912345678</phoneNumber></protocol>")));
        // "abc" fails the digit rule, so the reply carries result code 1 and isResponseOk is
        // false.
        assertFalse(ResponseParser.isResponseOk(ask("<protocol type=\"introduce\"><phoneNumber>abc</phoneNumber></protocol>")));
        // Input cut off before any type attribute gives an empty type, not an exception.
        assertEquals("", ResponseParser.parseType("<protocol"));
    }
}
