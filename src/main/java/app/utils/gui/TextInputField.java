package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * A text box that hands its whole text to a consumer on every change.
 */
public class TextInputField {
    final Text input;
    private final Consumer<String> onChange;

    public TextInputField(Composite parent, int style, Consumer<String> onChange) {
        this.onChange = onChange;
        this.input = new Text(parent, style);
        input.addModifyListener(new TextChangeListener(this));
    }

    void onTextModified(String text) {
        onChange.accept(text);
    }
}
