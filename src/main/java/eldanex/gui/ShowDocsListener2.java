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
    final t3.utils.widgets.tabs.Editor host;

    ShowDocsListener2(MainMenuBuilder builder) {
        this.host = builder.host;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        FocusableControl folder = host.getFocusedControl();
        WelcomeTabWebPanel panel;
        try {
            panel = WelcomeTabWebPanel.create(folder);
        } catch (SWTError e) {
            Logger.error(e, "Quickstart Tab cannot be created");
            return;
        }
        ComboField tab = host.createTab(folder, false);
        tab.setShowClose(true);
        tab.setText("Quickstart");
        tab.setControl(panel);
        folder.setSelection(tab);
        panel.setFocus();
    }
}
