package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import com.mp.mnews.MnewsMidlet;

/**
 * Downloads the images of an article, on its own thread, into their ImageItems.
 */
public final class ImageDownloader extends Thread {
    public Vector imageItems;
    public Vector urls;
    private final String baseUrl;
    private Object[] items;
    private Object[] names;

    /** @param midlet not used: the items repaint themselves. */
    public ImageDownloader(MnewsMidlet midlet, String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** Takes the items and URLs as they are now and starts downloading. */
    public void start() {
        items = new Object[imageItems.size()];
        imageItems.copyInto(items);
        names = new Object[urls.size()];
        urls.copyInto(names);
        super.start();
    }

    public void run() {
        for (int i = 0; i < items.length && i < names.length; i++) {
            Image image = ImageLoader.loadImage(baseUrl + names[i]);
            if (image != null) {
                ((ImageItem) items[i]).setImage(image);
            }
        }
    }
}
