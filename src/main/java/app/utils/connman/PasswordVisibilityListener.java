/*
 * Toggles the password field between masked and plain text and swaps the tool item's icon to
 * match.
 */
package app.utils.connman;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

class PasswordVisibilityListener extends SelectionAdapter {

  final ToolItem toolItem;
  final CredentialsPanel panel;

  PasswordVisibilityListener(CredentialsPanel panel, ToolItem toolItem) {
    this.panel = panel;
    this.toolItem = toolItem;
  }

  @Override
  public void widgetSelected(SelectionEvent selectionEvent) {
    // An echo character of '\0' means the text is visible. In that state the field is masked again
    // with the panel's mask character and shows the show-password icon; otherwise the mask is
    // cleared and the hide icon is shown.
    if (panel.passwordField.getEchoChar() == '\0') {
      panel.passwordField.setEchoChar(panel.maskChar);
      toolItem.setImage(IconFactory.getImage(IconName.ShowPassword));
    } else {
      panel.passwordField.setEchoChar('\0');
      toolItem.setImage(IconFactory.getImage(IconName.HidePassword));
    }
  }
}
