/*
 * Keeps the page's completion in step with the EULA checkbox: each selection marks the page
 * complete when the box is checked and incomplete when it is not.
 */
package t3.eldanex.gui.activation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class LoginPageSelectionListener extends SelectionAdapter {

  final LoginPageBase page;

  LoginPageSelectionListener(LoginPageBase page) {
    this.page = page;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    page.setPageComplete(page.eulaCheckBox.getSelection());
  }
}
