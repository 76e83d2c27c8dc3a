package app.utils.gui;

/**
 * The sizes of the small busy indicators.
 */
public enum SpinnerIcon {
    Spinner16x16(16);

    final int size;

    SpinnerIcon(int size) {
        this.size = size;
    }
}
