package t3.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

/**
 * Toggles the Kerberos password field of the authentication panel between masked and plain text; the icon shows
 * what the next click does.
 */
class KerberosPasswordRevealListener extends SelectionAdapter {

    final AuthPanel panel;
    final ToolItem toolItem;

    KerberosPasswordRevealListener(AuthPanel panel, ToolItem toolItem) {
        this.panel = panel;
        this.toolItem = toolItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (panel.kerberosPasswordField.getEchoChar() == '\0') {
            panel.kerberosPasswordField.setEchoChar(panel.echoChar);
            toolItem.setImage(IconFactory.getImage(IconName.ShowPassword));
        } else {
            panel.kerberosPasswordField.setEchoChar('\0');
            toolItem.setImage(IconFactory.getImage(IconName.HidePassword));
        }
    }
}
