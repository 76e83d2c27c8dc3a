/*
 * Opens the API-key page with the system's default handler when the panel's link is clicked, but
 * only if the clicked anchor's href exactly equals that page's address.
 */
package t3.utils.connman.ui;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

class ApiKeyLinkListener extends SelectionAdapter {

  final AiHelperSettingsPanel owner;
  
  ApiKeyLinkListener(AiHelperSettingsPanel owner) {
    this.owner = owner;
  }
  
  @Override
  public void widgetSelected(SelectionEvent evt) {
    if (evt.text.equals("https://platform.openai.com/account/api-keys")) {
      Program.launch("https://platform.openai.com/account/api-keys");
    }
  }
}
