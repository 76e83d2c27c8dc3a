package t3.eldanex.gui.fieldeditor;

import java.util.function.BiConsumer;

import org.eclipse.jface.viewers.TreeViewer;

/**
 * A tree viewer of the field editor together with the handler that renames its entries (old key, new name).
 */
class FieldTreeHost {
    final TreeViewer viewer;
    final BiConsumer<String, String> renameHandler;

    FieldTreeHost( TreeViewer viewer, BiConsumer<String, String> renameHandler ) {
        this.viewer = viewer;
        this.renameHandler = renameHandler;
    }
}
