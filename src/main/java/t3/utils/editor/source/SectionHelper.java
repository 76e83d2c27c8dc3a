package t3.utils.editor.source;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.VerifyEvent;

/**
 * Auto-completion of bracket pairs in a ScriptEditor: typing an opening bracket or quote inserts
 * its closing partner after the caret, and typing the closing one over it steps past it.
 */
class SectionHelper implements VerifyKeyListener {
    private static final String OPENING = "([{\"'";

    private static final String CLOSING = ")]}\"'";

    private StyledText text;

    void install(ScriptEditor editor) {
        uninstall();
        this.text = editor.getViewer().getTextWidget();
        this.text.addVerifyKeyListener(this);
    }

    void uninstall() {
        if (this.text != null) {
            if (!this.text.isDisposed()) {
                this.text.removeVerifyKeyListener(this);
            }
            this.text = null;
        }
    }

    @Override
    public void verifyKey(VerifyEvent event) {
        if (!event.doit || !this.text.getEditable() || event.character == 0) return;
        int caret = this.text.getCaretOffset();
        String content = this.text.getText();
        char next = caret < content.length() ? content.charAt(caret) : 0;
        if (CLOSING.indexOf(event.character) >= 0 && next == event.character && !this.text.isTextSelected()) {
            this.text.setCaretOffset(caret + 1);
            event.doit = false;
            return;
        }

        int index = OPENING.indexOf(event.character);
        // Pairs are only completed before whitespace, a closing character or the end of text.
        if (index >= 0 && !this.text.isTextSelected() && (next == 0 || Character.isWhitespace(next) || CLOSING.indexOf(next) >= 0)) {
            this.text.insert(String.valueOf(event.character) + CLOSING.charAt(index));
            this.text.setCaretOffset(caret + 1);
            event.doit = false;
        }
    }
}
