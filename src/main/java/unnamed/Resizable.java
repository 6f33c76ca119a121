package unnamed;

/**
 * Something that is told when its display size changes.
 */
public interface Resizable {

    /**
     * @param w The new width.
     * @param h The new height.
     */
    void sizeChanged(int w, int h);
}
