package t3.utils.widgets.tabs;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * The main window's editor: the tab area beside the navigator.
 */
public class TabArea extends Editor
{
    public TabArea(Composite parent, Consumer<FocusableControl> folderListener)
    {
        super(parent, SWT.NONE, folderListener);
    }

    /** Makes the tab area in the given parent, with one empty folder. */
    public static TabArea create(Composite parent, Consumer<FocusableControl> folderListener)
    {
        TabArea area = new TabArea(parent, folderListener);
        area.createFocusable();
        return area;
    }

    /** Shows or hides the area; with relayout the parent lays it out again. */
    public void setVisible(boolean visible, boolean relayout)
    {
        setVisible(visible);
        if (relayout) {
            getParent().layout(true, true);
        }
    }

    public void applyLayout()
    {
        layout(true, true);
    }

    /** Redraws the tabs of every folder, after titles or colours changed. */
    public void refreshTabs()
    {
        for (ComboField tab : getTabs()) {
            tab.refreshLabel();
        }
    }

    public void refreshWorkspace()
    {
        refreshTabs();
        applyLayout();
    }
}
