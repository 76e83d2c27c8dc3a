package t3.eldanex.gui.welcome;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import eldanex.gui.TabOpener;
import t3.eldanex.gui.tips.WelcomeTabWebPanel;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * The content of the welcome tab shown on first use: it holds the quickstart page.
 */
public final class WelcomePanel extends Composite {

    private final WelcomeTabWebPanel page;

    private WelcomePanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        try {
            page = WelcomeTabWebPanel.create(this);
        } catch (SWTError e) {
            // As the page does, the panel leaves nothing behind in the tab folder without a browser.
            dispose();
            throw e;
        }
    }

    /** Builds the panel in the given tab folder; the caller puts it into a tab. */
    public static WelcomePanel create(FocusableControl folder) {
        return new WelcomePanel(folder);
    }

    /** The open welcome tab, or null if there is none. */
    public static ComboField findTab() {
        return TabOpener.getInstance().findTab(tab -> ((ComboField) tab).getControl() instanceof WelcomePanel);
    }

    @Override
    public boolean setFocus() {
        return page.isDisposed() ? super.setFocus() : page.setFocus();
    }
}
