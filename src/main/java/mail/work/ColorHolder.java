/*
 * A UiState holding one int color; the no-argument constructor uses -256.
 */
package mail.work;

public final class ColorHolder extends UiState {
    public final int color;

    public ColorHolder(int color) {
        this.color = color;
    }

    public ColorHolder() {
        this(-256);
    }
}
