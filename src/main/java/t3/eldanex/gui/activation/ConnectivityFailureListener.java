/*
 * Opens a support URL with the system's default handler whenever its widget is selected. The URL
 * is tagged with the connectivity-failure dialog, a link element and a contact-support action, and
 * nothing on the page is changed.
 */
package t3.eldanex.gui.activation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

import t3.utils.support.SupportUrlBuilder;

class ConnectivityFailureListener extends SelectionAdapter {

  final ActivationFailurePage wizardPage;

  ConnectivityFailureListener(ActivationFailurePage wizardPage) {
    this.wizardPage = wizardPage;
  }

  @Override public void widgetSelected(SelectionEvent e) {
    Program.launch(
        SupportUrlBuilder.create()
            .withDialog("connectivity-failure-dialog")
            .withElement("link")
            .withAction("contact-support")
            .build());
  }
}
