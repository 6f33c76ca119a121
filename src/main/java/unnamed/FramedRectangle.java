package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A filled rectangle with a border.
 */
public final class FramedRectangle extends Drawable {
    
    /** The resolved fill color. */
    private int fillColor;
    /** Source of the fill color; dropped once the color is resolved. */
    private ColorValue fillColorSource;
    /** The resolved border color. */
    private int borderColor;
    /** Source of the border color; dropped once the color is resolved. */
    private ColorValue borderColorSource;
    /** Whether both colors have been taken from their sources. */
    private boolean resolved;
      
    /**
     *
     * @param fillColorSource Source of the fill color.
     * @param borderColorSource Source of the border color.
     * @param borderWidth Not used; the border is always one pixel wide.
     */
    public FramedRectangle(ColorValue fillColorSource, ColorValue borderColorSource, int borderWidth) {
        this.fillColorSource = fillColorSource;
        this.borderColorSource = borderColorSource;
        this.thickness = 1;
        resolved = false;
    }
            
    /**
     *
     * @param x
     * @param y
     * @param width
     * @param height
     * @param g
     */
    public final void paint(int x, int y, int width, int height, Graphics g) {
        if (!resolved) {
            fillColor = fillColorSource.getColor();
            borderColor = borderColorSource.getColor();
            resolved = true;
            fillColorSource = null;
            borderColorSource = null;
        }
        
        g.setColor(fillColor);
        g.fillRect(x, y, width, height);
        width--;
        height--;
        g.setColor(borderColor);
        g.drawRect(x, y, width, height);
        // Inner border lines for a frame thicker than one pixel.
        int count = thickness-1;
        while(count > 0) {
            g.drawRect(x + count, y + count, (width - (count << 1)), (height - (count << 1)));
            --count;
        }
    }

    public FramedRectangle() {
    }
    
    /**
     * Reads the state of this object from a stream.
     * @param source
     * @throws IOException If the stream cannot be read.
     */
    public final void readState(DataInputStream source) throws IOException {
        super.readState(source);
        borderColor = source.readInt();
        borderColorSource = (ColorValue)ObjectStreams.readObject(source);
        fillColor = source.readInt();
        fillColorSource = (ColorValue)ObjectStreams.readObject(source);
        resolved = source.readBoolean();
    }
    
    /**
     * Writes the state of this object to a stream.
     * @param target
     * @throws java.io.IOException
     */
    public final void writeState(DataOutputStream target) throws IOException {
        super.writeState(target);
        target.writeInt(borderColor);
        ObjectStreams.writeObject(borderColorSource, target);
        target.writeInt(fillColor);
        ObjectStreams.writeObject(fillColorSource, target);
        target.writeBoolean(resolved);
    }
}
