/*
 * A script editor for the query code panel whose context menu gains a separator and a Refresh View
 * entry after the inherited entries. The entry is bound to the main-menu view refresh command and
 * runs the selection listener passed in by the panel.
 */
package t3.eldanex.gui.codegen;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import t3.utils.editor.EditorLanguage;
import t3.utils.editor.source.ScriptEditor;
import app.utils.gui.ToggleButton;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

class CodeEditorPanel extends ScriptEditor {
    final SelectionAdapter selectionListener;
    final QueryCodePanel panel;

    CodeEditorPanel(QueryCodePanel cqcPanel, Composite parent, int style, EditorLanguage language, int ovrStyle, SelectionAdapter listener) {
        // fields are set before the super call because the editor may build its context menu while constructing
        panel = cqcPanel;
        selectionListener = listener;
        super(parent, style, language, ovrStyle);
    }

    @Override
    protected Menu buildContextMenu(Menu menu) {
        // The inherited entries are built first, so the new items are appended after them.
        menu = super.buildContextMenu(menu);
        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem miRefreshView;
        Image iconDummy = IconFactory.getImage(IconName.Blank);

        miRefreshView = new ToggleButton(menu, SWT.PUSH);
        miRefreshView.setText("Refresh View");
        ActionIdBinder.bind(miRefreshView, CommandId.MAIN_MENU_VIEW_REFRESH_VIEW);
        miRefreshView.setImage(iconDummy);
        miRefreshView.setEnabled(true);
        // Selecting Refresh View runs the adapter the panel was built with, since this class has
        // no refresh logic of its own.
        miRefreshView.addSelectionListener(selectionListener);

        return menu;
    }
}
