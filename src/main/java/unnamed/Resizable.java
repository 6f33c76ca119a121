package unnamed;

/**
 * Something that is told when its display size changes.
 */
public abstract interface Resizable {

    /**
     * @param w The new width.
     * @param h The new height.
     */
    public abstract void sizeChanged(int w, int h);
}
