/*
 * Downloads a whole HTTP response into memory and decodes it as an image. Every failure, from
 * connecting to decoding, ends in a null result instead of an exception.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

/**
 * Fetches an image over HTTP.
 */
public final class ImageLoader {

    /** @return the image, or null when it cannot be had. */
    public static Image loadImage(String url) {
        HttpConnection connection = null;
        InputStream in = null;
        try {
            connection = (HttpConnection) Connector.open(url);
            in = connection.openInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            byte[] data = bytes.toByteArray();
            // An unsupported or broken image format throws here and also ends in the null return.
            return Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            return null;
        } finally {
            // If opening failed, `in` or `connection` is still null. The close calls then throw,
            // and the empty catch blocks swallow that, so the return value chosen above stands.
            try {
                in.close();
            } catch (Exception e) {
            }
            try {
                connection.close();
            } catch (Exception e) {
            }
        }
    }
}
