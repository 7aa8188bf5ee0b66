package app.ui;

/** Mutable touch tracking state. */
public final class TouchPosition {
    public float startX;
    public float startY;
    /**
     * Plain mutable holder; fields start at 0 and false.
     */
    public boolean moved;
}
