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

    public boolean matches(ItemRecord record) {
        return isBlocked(record);
    }

    public void handle(Shell shell, ItemRecord record) {
        resolveBlock(shell, record);
    }
}
