package t3.utils.gui.collection;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

class PasswordToggleListener extends SelectionAdapter {
    final Text passwordField;
    final ToolItem toolItem;
    final SecurityPage passwordOptions;

    PasswordToggleListener(SecurityPage page, Text text, ToolItem item) {
        this.passwordOptions = page;
        this.passwordField = text;
        this.toolItem = item;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        if (passwordField.getEchoChar() == '\u0000') {
            passwordField.setEchoChar(passwordOptions.echoChar);
            toolItem.setImage(IconFactory.getImage(IconName.ShowPassword));
        }
        else {
            passwordField.setEchoChar('\u0000');
            toolItem.setImage(IconFactory.getImage(IconName.HidePassword));
        }
    }
}
