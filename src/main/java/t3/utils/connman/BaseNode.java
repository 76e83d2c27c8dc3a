package t3.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

/**
 * Toggles the AWS secret access key field of the authentication panel between masked and plain text; the icon shows
 * what the next click does.
 */
class BaseNode extends SelectionAdapter {

    final AuthPanel panel;
    final ToolItem toolItem;

    BaseNode(AuthPanel panel, ToolItem toolItem) {
        this.panel = panel;
        this.toolItem = toolItem;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (panel.awsSecretKeyField.getEchoChar() == '\0') {
            panel.awsSecretKeyField.setEchoChar(panel.echoChar);
            toolItem.setImage(IconFactory.getImage(IconName.ShowPassword));
        } else {
            panel.awsSecretKeyField.setEchoChar('\0');
            toolItem.setImage(IconFactory.getImage(IconName.HidePassword));
        }
    }
}
