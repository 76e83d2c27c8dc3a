/*
 * While saving application state is switched on, enables the session restore button exactly when
 * the quickstart button is checked. Otherwise clicks change nothing.
 */
package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.uuid.AppSettings;

class SessionRestoreToggleListener extends SelectionAdapter {
    final GeneralSettingsPage page;

    SessionRestoreToggleListener(GeneralSettingsPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // Boolean.TRUE.equals treats a null setting as off instead of throwing.
        if (Boolean.TRUE.equals(AppSettings.getInstance().getSaveApplicationState())) {
            if (page.sessionRestoreButton != null) {
                page.sessionRestoreButton.setEnabled(page.quickstartEnableButton.getSelection());
            }
        }
    }
}
