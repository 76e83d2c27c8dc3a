package t3.eldanex.gui.format;

/**
 * The output format chosen for the JSON text of a documents view.
 */
public enum FormatSelection {
    PURE_JSON_FORMAT_SELECTED
}
