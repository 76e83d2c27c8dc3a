package t3.utils.gui.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.gui.highlight.CategoryNode;
import t3.utils.gui.highlight.CategorySearchIndex;
import t3.utils.gui.highlight.PreferenceCategoryType;
import t3.utils.gui.highlight.PreferencesBuilder;
import t3.utils.widgets.WidgetFactory;

/**
 * Edit > Preferences...: before any search the tree's filter keeps the Colors sub-pages, and the
 * tree that the preferences and keymap pages are built on has no check boxes.
 */
class PreferencesTreeTest {

    @Test
    void colorsSubPagesShowWithoutCheckBoxes() {
        Shell shell = new Shell(Display.getDefault());
        try {
            CategorySearchIndex index = PreferencesBuilder.create(shell, node -> { }, refresh -> { });
            while (Display.getDefault().readAndDispatch()) {
                // the builder initialises the pages after the current event
            }
            PreferencesDialog dialog = new PreferencesDialog(shell, null);
            // as the dialog starts before any search
            dialog.matchedNodes.addAll(index.getRoots());
            NodeContentProvider filter = new NodeContentProvider(dialog);

            CategoryNode tableView = index.find(PreferenceCategoryType.TABLE_VIEW);
            assertTrue(filter.select(null, tableView.getParent(), tableView));
            assertEquals(0, WidgetFactory.TREE.create(shell).getStyle() & SWT.CHECK);
        } finally {
            shell.dispose();
        }
    }
}
