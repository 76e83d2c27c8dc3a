/*
 * On selection, refreshes the application settings store, sets the trialNeverAsk flag in the
 * TrialSettings store to false and saves that store, then confirms in an information dialog.
 */
package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.gui.dialogs.Dialogs;
import app.utils.uuid.AppContext;
import app.utils.uuid.AppSettings;
import app.utils.uuid.PropertyStore;

class ResetDialogsListener extends SelectionAdapter {
    final NotificationSettingsPanel page;

    ResetDialogsListener(NotificationSettingsPanel panel) {
        this.page = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        AppSettings.getInstance().getAppSettingsStore().refresh();
        PropertyStore store = AppContext.current().getStore("TrialSettings");
        store.put("trialNeverAsk", false);
        store.save();

        // The dialog's shell comes from the panel's contentComposite, so that composite must exist
        // by the time the button is clicked.
        Dialogs.showInfo(page.contentComposite.getShell(), "Reset Dialog & Warnings", "All dialogs and warnings with \"Don\'t show this message again\" are reset.");
    }
}
