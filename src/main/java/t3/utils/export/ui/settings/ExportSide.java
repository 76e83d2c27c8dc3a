/*
 * Enum of the two sides of an export, source and target, each with a lowercase description.
 */
package t3.utils.export.ui.settings;

public enum ExportSide {
    SOURCE("source"),
    TARGET("target");

    private final String description;

    ExportSide(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }
}
