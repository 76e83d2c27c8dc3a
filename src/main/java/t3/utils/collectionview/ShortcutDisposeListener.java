package t3.utils.collectionview;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

import t3.utils.shortcuts.ShortcutBinding;

/**
 * Removes the tab's run-query shortcut binding from the shared shortcut table when the tab is
 * disposed.
 */
class ShortcutDisposeListener implements DisposeListener {

    final CollectionTab tab;
    final ShortcutBinding binding;

    ShortcutDisposeListener(CollectionTab tab, ShortcutBinding binding) {
        this.tab = tab;
        this.binding = binding;
    }

    @Override
    public void widgetDisposed(DisposeEvent event) {
        binding.remove();
    }
}
