/*
 * Passes the TextInputField's full current text to its onTextModified on every modification of the
 * input.
 */
package app.utils.gui;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class TextChangeListener implements ModifyListener {
    final TextInputField owner;

    TextChangeListener(TextInputField field) {
        this.owner = field;
    }

    @Override
    public void modifyText(ModifyEvent event) {
        this.owner.onTextModified(this.owner.input.getText());
    }
}
