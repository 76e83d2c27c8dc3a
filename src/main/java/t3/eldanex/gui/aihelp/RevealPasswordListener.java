/*
 * Toggles the API key field between masked and plain text and swaps the toolbar icon to match.
 */
package t3.eldanex.gui.aihelp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

class RevealPasswordListener extends SelectionAdapter {
    final Text passwordField;
    final ToolItem revealItem;
    final AiHelperSettingsDialog dialog;

    RevealPasswordListener(AiHelperSettingsDialog dialog, Text passwordField, ToolItem revealItem) {
        this.dialog = dialog;
        this.passwordField = passwordField;
        this.revealItem = revealItem;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // An echo char of '\0' means the text is shown unmasked, so a click masks it again with
        // the dialog's platform mask character.
        if (passwordField.getEchoChar() == '\0') {
            passwordField.setEchoChar(this.dialog.echoChar);
            this.revealItem.setImage(IconFactory.getImage(IconName.ShowPassword));
        } else {
            passwordField.setEchoChar('\0');
            this.revealItem.setImage(IconFactory.getImage(IconName.HidePassword));
        }
    }
}
