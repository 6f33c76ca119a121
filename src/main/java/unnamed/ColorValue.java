/*
 * Holds one packed RGB int and writes or reads it as a single int so ObjectStreams can save and
 * restore it; the no-argument constructor lets readObject create it by class name before reading
 * its state.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An RGB colour.
 */
public final class ColorValue {
    private int rgb;

    public ColorValue() {
    }

    public ColorValue(int rgb) {
        this.rgb = rgb;
    }

    public final int getColor() {
        return rgb;
    }

    public final void readState(DataInputStream source) throws IOException {
        rgb = source.readInt();
    }

    public final void writeState(DataOutputStream target) throws IOException {
        target.writeInt(rgb);
    }
}
