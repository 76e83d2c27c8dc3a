/*
 * Base for import filters: subclasses decide acceptance, while prepare does nothing and getLabel
 * returns null unless overridden.
 */
package app.utils.connman;

import org.eclipse.swt.widgets.Shell;

import t3.model.ItemRecord;

public abstract class ImportFilter {
    public abstract boolean accepts(ItemRecord item);
    public void prepare(Shell shell, ItemRecord item) {}
    public String getLabel(ItemRecord item) { return null; }
}
