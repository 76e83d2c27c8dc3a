package t3.eldanex.gui.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppInfo;
import app.utils.EditionFeature;

/**
 * The save drop-down of the script editor: its arrow opens the save menu, the button saves the
 * script (or the file, where saved scripts are not available).
 */
class SaveScriptListener extends SelectionAdapter
{
    final QueryEditorPanel panel;
    final Menu menu;

    SaveScriptListener(final QueryEditorPanel panel, final Menu menu)
    {
        this.panel = panel;
        this.menu = menu;
    }

    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        if (e.detail == SWT.ARROW)
        {
            final ToolItem item = (ToolItem) e.widget;
            final Rectangle bounds = item.getBounds();
            final Point location = item.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
            menu.setLocation(location);
            menu.setVisible(true);
        }
        else if (AppInfo.hasFeature(EditionFeature.SAVED_QUERIES_AND_HISTORY))
        {
            panel.saveScript();
        }
        else
        {
            panel.saveFile();
        }
    }
}
