package t3.eldanex.gui.activation;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ClipboardUtils;

/**
 * Puts the clipboard's text, trimmed, into the code page's activation code box.
 */
class PasteListener extends SelectionAdapter {

    final LoginCodePage page;

    PasteListener(LoginCodePage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        String text = ClipboardUtils.getText();
        if (text != null) {
            page.activationCodeText.setText(text.trim());
        }
    }
}
