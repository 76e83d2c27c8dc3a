package t3.eldanex.gui.aihelp;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.program.Program;

/**
 * Opens the OpenAI API key page in the system browser when the matching link in the settings
 * dialog is clicked.
 */
class ApiKeyLinkListener extends SelectionAdapter {
    final AiHelperSettingsDialog dialog;

    ApiKeyLinkListener(AiHelperSettingsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // event.text carries the anchor's href, so other link text does nothing.
        if (event.text.equals("https://platform.openai.com/account/api-keys")) {
            Program.launch("https://platform.openai.com/account/api-keys");
        }
    }
}
