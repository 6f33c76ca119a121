/*
 * Base for shapes painted into a given rectangle, such as screen and item backgrounds; its
 * thickness is saved and read as one int, so ObjectStreams can restore a subclass by class name
 * and state.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * Something that paints itself into a rectangle, such as a background.
 */
public abstract class Drawable {
    protected int thickness;

    public abstract void paint(int x, int y, int width, int height, Graphics g);

    public void readState(DataInputStream source) throws IOException {
        thickness = source.readInt();
    }

    public void writeState(DataOutputStream target) throws IOException {
        target.writeInt(thickness);
    }
}
