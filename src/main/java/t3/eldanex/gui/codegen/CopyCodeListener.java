/*
 * Copies the editor's current text, including any edits made after generation, to the clipboard
 * when Copy code is pressed, after reporting the interaction to the panel.
 */
package t3.eldanex.gui.codegen;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.ClipboardUtils;

class CopyCodeListener extends SelectionAdapter {
    final QueryCodePanel panel;

    CopyCodeListener(QueryCodePanel cqcPanel) {
        panel = cqcPanel;
        super();
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        panel.onInteraction();
        ClipboardUtils.copyText(panel.codeEditor.getText());
    }
}
