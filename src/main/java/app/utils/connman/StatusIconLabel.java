/*
 * A label whose setEnabled swaps the dialog's proxy info icon instead of changing its own state.
 */
package app.utils.connman;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

class StatusIconLabel extends Label {

  private final ConnectionDialog owner;

  StatusIconLabel(final ConnectionDialog owner, final Composite parent, final int style) {
    super(parent, style);
    this.owner = owner;
  }

  @Override
  protected void checkSubclass() {}

  @Override
  public void setEnabled(final boolean enabled) {
    // Enabled shows the Info icon, otherwise the dialog's own infoImage.
    owner.proxyInfoLabel.setImage(enabled ? IconFactory.getImage(IconName.Info) : owner.infoImage);
  }
}
