package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * The single row that the masking field tree shows for a collection whose fields are not known
 * yet; it has no text of its own.
 */
public class PlaceholderNode {
}
