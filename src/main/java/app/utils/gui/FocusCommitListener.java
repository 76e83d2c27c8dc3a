/*
 * Commits a TextCommitField's text to a consumer when the input loses focus, but only if the text
 * differs from the last committed value.
 */
package app.utils.gui;

import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class FocusCommitListener extends FocusAdapter {
    final Consumer consumer;
    final TextCommitField owner;

    FocusCommitListener(TextCommitField field, Consumer consumer) {
        this.owner = field;
        this.consumer = consumer;
    }

    @Override
    public void focusLost(FocusEvent event) {
        String str = this.owner.input.getText();
        // The comparison is null-safe. Storing the text first means repeated focus loss without
        // edits commits only once.
        if (StringUtils.equals(str, this.owner.committedText))
            return;
        this.owner.committedText = str;
        this.consumer.accept(str);
    }
}
