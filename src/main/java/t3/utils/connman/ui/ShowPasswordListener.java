/*
 * Toggles the panel's key field between masked and readable on each press, and swaps the button
 * icon to match.
 */
package t3.utils.connman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

class ShowPasswordListener extends SelectionAdapter {
  
  final ToolItem toolItem;
  final AiHelperSettingsPanel owner;
  
  ShowPasswordListener(AiHelperSettingsPanel owner, ToolItem toolItem) {
    this.owner = owner;
    this.toolItem = toolItem;
  }
  
  @Override
  public void widgetSelected(SelectionEvent evt) {
    // In SWT an echo character of '\0' shows the text plainly, so this branch masks it again with
    // the panel's platform character and switches back to the show icon.
    if (owner.passwordField.getEchoChar() == '\0') {
      owner.passwordField.setEchoChar(owner.echoChar);
      toolItem.setImage(IconFactory.getImage(IconName.ShowPassword));
    } else {
      owner.passwordField.setEchoChar('\0');
      toolItem.setImage(IconFactory.getImage(IconName.HidePassword));
    }
  }
}
