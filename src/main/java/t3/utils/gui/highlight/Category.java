/*
 * Contract for a preferences category: a name used for lookup, and display text.
 */
package t3.utils.gui.highlight;

public interface Category {
    String getCategoryName();
    String getDisplayString();
}
