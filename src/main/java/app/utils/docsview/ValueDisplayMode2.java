/*
 * Display modes that each pair a label with a size limit: 500 for COMPACT and 0 for the other two.
 */
package app.utils.docsview;

public enum ValueDisplayMode2 {
    OFF("Off", 0), COMPACT("Compact", 500), FULL_VALUES("Full Values", 0);

    private final String description;
    private final int sizeLimit;

    ValueDisplayMode2(final String description, final int sizeLimit) {
        this.description = description;
        this.sizeLimit = sizeLimit;
    }

    public String getDescription() {
        return this.description;
    }

    public int getSizeLimit() {
        return this.sizeLimit;
    }

    /**
     * valueOf(name()) yields this same constant, so each check is an identity comparison with a
     * single constant.
     */
    public boolean isOff() {
        return ValueDisplayMode2.valueOf(this.name()) == ValueDisplayMode2.OFF;
    }

    public boolean isCompact() {
        return ValueDisplayMode2.valueOf(this.name()) == ValueDisplayMode2.COMPACT;
    }

    public boolean isFullValues() {
        return ValueDisplayMode2.valueOf(this.name()) == ValueDisplayMode2.FULL_VALUES;
    }
}
