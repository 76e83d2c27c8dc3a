/*
 * Three icon size settings, each carrying an integer size, where 0 marks NO_ICONS.
 */
package eldanex.gui;

public enum IconSize {
    LARGE_ICONS(32), SMALL_ICONS(24), NO_ICONS(0);

    private final int size;

    IconSize(int size) {
        this.size = size;
    }

    /**
     * Linear scan for an exact size match; unknown values fall back to LARGE_ICONS, so 24 gives
     * SMALL_ICONS while 16 gives LARGE_ICONS.
     */
    public static IconSize fromInt(int value) {
        IconSize[] sizes = values();
        int count = sizes.length;

        for(int index = 0; index < count; ++index) {
            IconSize iconSize = sizes[index];
            if (iconSize.size == value) {
                return iconSize;
            }
        }

        return LARGE_ICONS;
    }

    public int getSize() {
        return this.size;
    }
}
