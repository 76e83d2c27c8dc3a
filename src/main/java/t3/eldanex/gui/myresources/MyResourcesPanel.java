package t3.eldanex.gui.myresources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import eldanex.gui.TabOpener;
import t3.eldanex.gui.panes.MyResourcesPane;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * The content of the "My Resources and Team Sharing" tab: it holds the My Resources pane with its
 * tree of local items and shared folders.
 */
public final class MyResourcesPanel extends Composite {

    private final MyResourcesPane pane;

    private MyResourcesPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        pane = new MyResourcesPane(this, SWT.NONE, TabOpener.getInstance());
    }

    /** Builds the panel in the given tab folder; the caller puts it into a tab. */
    public static MyResourcesPanel create(FocusableControl folder) {
        return new MyResourcesPanel(folder);
    }

    /** The open My Resources tab, or null if there is none. */
    public static ComboField findTab() {
        return TabOpener.getInstance().findTab(tab -> ((ComboField) tab).getControl() instanceof MyResourcesPanel);
    }

    @Override
    public boolean setFocus() {
        return pane.isDisposed() ? super.setFocus() : pane.setFocus();
    }
}
