package eldanex.gui;

import org.eclipse.swt.SWTError;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.tips.WelcomeTabWebPanel;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * Menu listener that opens the Quickstart page in a new tab of the focused tab folder.
 */
class ShowDocsListener2 extends SelectionAdapter {
    final MainMenuBuilder builder;

    ShowDocsListener2(MainMenuBuilder builder) {
        this.builder = builder;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        FocusableControl folder = builder.host.getFocusedControl();
        WelcomeTabWebPanel panel;
        try {
            panel = WelcomeTabWebPanel.create(folder);
        } catch (SWTError e) {
            Logger.error(e, "Quickstart Tab cannot be created");
            return;
        }
        ComboField tab = builder.host.createTab(folder, false);
        tab.setShowClose(true);
        tab.setText("Quickstart");
        tab.setControl(panel);
        folder.setSelection(tab);
        panel.setFocus();
    }
}
