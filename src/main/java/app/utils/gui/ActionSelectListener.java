/*
 * Toggles the echo character of its PasswordField each time the widget it is registered on reports
 * a selection.
 */
package app.utils.gui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ActionSelectListener extends SelectionAdapter {
    final PasswordField owner;

    ActionSelectListener(PasswordField passwordField) {
        this.owner = passwordField;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        this.owner.toggleEchoChar();
    }
}
