package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A text box that hands its text to a consumer when the focus leaves it and the text differs from
 * what was last committed.
 */
public class TextCommitField {
    final Text input;
    String committedText;

    public TextCommitField(Composite parent, int style, String initialText, Consumer<String> onCommit) {
        this.input = new Text(parent, style);
        this.committedText = initialText;
        if (initialText != null) {
            input.setText(initialText);
        }
        input.addFocusListener(new FocusCommitListener(this, onCommit));
    }
}
