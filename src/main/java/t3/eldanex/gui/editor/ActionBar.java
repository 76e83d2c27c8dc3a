package t3.eldanex.gui.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import eldanex.gui.ContextMenuHelper;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

/**
 * Builds the save menu of the script editor's tool bar each time it opens: the saved-script items
 * where saved scripts are available, then the file items.
 */
class ActionBar extends MenuAdapter
{
    final QueryEditorPanel panel;
    final Menu menu;
    final boolean savedQueries;

    ActionBar(final QueryEditorPanel panel, final Menu menu, final boolean savedQueries)
    {
        this.panel = panel;
        this.menu = menu;
        this.savedQueries = savedQueries;
    }

    @Override
    public void menuShown(final MenuEvent e)
    {
        ContextMenuHelper.clear(menu);

        if (savedQueries)
        {
            final MenuItem saveScriptItem = new MenuItem(menu, SWT.PUSH);
            saveScriptItem.setText("&Save script");
            saveScriptItem.setImage(IconFactory.getImage(IconName.Save));
            saveScriptItem.addListener(SWT.Selection, event -> panel.saveScript());
            panel.addSaveAsItem(menu);
            ContextMenuHelper.addSeparator(menu);
        }

        final MenuItem saveFileItem = new MenuItem(menu, SWT.PUSH);
        saveFileItem.setText("&Save file");
        saveFileItem.setImage(IconFactory.getImage(IconName.SaveAsFile));
        saveFileItem.addListener(SWT.Selection, event -> panel.saveFile());
        panel.addSaveFileAsItem(menu);
    }
}
