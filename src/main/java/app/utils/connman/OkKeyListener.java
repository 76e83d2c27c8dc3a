/*
 * Triggers the dialog's OK action when Enter or keypad Enter is pressed and ignores every other
 * key.
 */
package app.utils.connman;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class OkKeyListener extends KeyAdapter {

  private final OkDialog dialog;

  OkKeyListener(final OkDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void keyPressed(final KeyEvent event) {
    if (event.keyCode == SWT.CR || event.keyCode == SWT.KEYPAD_CR) {
      dialog.okPressed();
    }
  }
}
