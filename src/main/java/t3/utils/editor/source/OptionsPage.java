package t3.utils.editor.source;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Rebuilds the context menu of a ScriptEditor each time it is shown, so that item states follow
 * the current selection and editability.
 */
class OptionsPage extends MenuAdapter {
    private final ScriptEditor editor;

    OptionsPage(ScriptEditor editor) {
        this.editor = editor;
    }

    @Override
    public void menuShown(MenuEvent e) {
        for (MenuItem item : editor.contextMenu.getItems()) {
            item.dispose();
        }
        editor.buildContextMenu(editor.contextMenu);
    }
}
