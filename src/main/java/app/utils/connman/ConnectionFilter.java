package app.utils.connman;

import org.eclipse.swt.widgets.Shell;

import t3.model.ItemRecord;

/**
 * Intercepts connecting to entries that may not be used, for example for want of a licensed
 * feature, and lets the user resolve the block instead.
 */
public abstract class ConnectionFilter {
    public abstract boolean isBlocked(ItemRecord record);

    public abstract void resolveBlock(Shell shell, ItemRecord record);

    public abstract String getBlockMessage(ItemRecord record);

    /** Whether the element, a tree or table row, is an entry this filter blocks. */
    public boolean matches(Object element) {
        return element instanceof ItemRecord record && isBlocked(record);
    }

    /** The decoration of a blocked entry: its block message. */
    public String getDecoration(Object element) {
        return element instanceof ItemRecord record ? getBlockMessage(record) : null;
    }
}
