/*
 * A label whose setEnabled changes only its text color, so it shows an enabled or disabled state
 * without ever being disabled.
 */
package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;

class ThemedStatusLabel extends Label {

  private final ConnectionDialog owner;

  ThemedStatusLabel(final ConnectionDialog owner, final Composite parent, final int style) {
    super(parent, style);
    this.owner = owner;
  }

  @Override
  protected void checkSubclass() {}

  @Override
  public void setEnabled(final boolean enabled) {
    if (enabled) {
      // The theme's "text" color is used when theming is on, otherwise the dialog's proxy note
      // color.
      setForeground(ThemeSettings.INSTANCE.isEnabled() ? Theme.getColor("text") : owner.proxyNoteColor);
    } else {
      // Disabled state is shown only as system gray, since super.setEnabled is never called.
      setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
    }
  }
}
