package app.utils.gui;

/**
 * The sizes of the large busy indicators shown in place of a whole panel.
 */
public enum SpinnerImage {
    Spinner64x64(64);

    final int size;

    SpinnerImage(int size) {
        this.size = size;
    }
}
