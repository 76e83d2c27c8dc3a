/*
 * Pairs a text box for a field name with an error label that re-validates the name on each edit.
 * Each change checks the text against the ActionBar's existing names and the name sanitizer, shows
 * the matching message or hides the label, then forwards the text to an optional change listener.
 * The factories either create both containers in one parent or accept containers the caller has
 * laid out; callers ask isValid before using the name.
 */
package t3.eldanex.gui.fieldeditor;

import com.google.common.collect.Lists;

import java.util.Comparator;
import java.util.function.Consumer;

import org.apache.commons.lang3.ObjectUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.CollectionUtil;
import app.utils.NameSanitizer;
import app.utils.gui.ColorFactory;
import t3.utils.gui.theming.ThemeVariation;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetFactory;

class FieldNameInput {
    private static final String INVALID_NAME_MESSAGE = "Not a valid field name for MongoDB";
    private static final String DUPLICATE_NAME_MESSAGE = "A field with this name already exists";

    private final ActionBar source;
    private final Text nameText;
    private final Label messageLabel;

    @SuppressWarnings("rawtypes")
    private Consumer changeListener = CollectionUtil.noopConsumer();

    public static FieldNameInput create(Composite parent, ActionBar source) {
        Composite parentForName = new Composite(parent, SWT.NONE);
        parentForName.setLayoutData(GridDataBuilder.create().build());
        parentForName.setLayout(GridLayoutBuilder.create().build());

        ConnectionState parentForState = new ConnectionState(parent, SWT.NONE);
        parentForState.setLayoutData(GridDataBuilder.create().build());
        parentForState.setLayout(GridLayoutBuilder.create().build());

        return new FieldNameInput(parentForName, parentForState, source);
    }

    public static FieldNameInput create(Composite parentForName, ConnectionState parentForState, ActionBar source) {
        return new FieldNameInput(parentForName, parentForState, source);
    }

    private FieldNameInput(Composite parentForName, ConnectionState parentForState, ActionBar source) {
        this.source = source;
        // adds name input box to the top
        nameText = (Text) WidgetFactory.TEXT_FIELD.create(parentForName);
        nameText.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        // adds an error message under connection state indicator
        messageLabel = new Label(parentForState, SWT.NONE);
        messageLabel.setForeground(ColorFactory.getColor(200 + ThemeVariation.VARIATION.next(),
                58 + ThemeVariation.VARIATION.next(), 58 + ThemeVariation.VARIATION.next()));

        // A GC is needed to measure rendered text widths; it is disposed straight after measuring
        // because it holds a native resource.
        GC gc = new GC(messageLabel);

        // Picks the message that renders widest in the label's font, not the one with the most
        // characters, so the label's computed size fits either message.
        String longestMessage = Lists.newArrayList(
                INVALID_NAME_MESSAGE,
                DUPLICATE_NAME_MESSAGE).stream()
                .max(Comparator.comparingInt(str -> gc.textExtent(str).x))
                .get();

        gc.dispose();

        messageLabel.setText(longestMessage);
        messageLabel.setVisible(false);

        nameText.addModifyListener(e -> {
            // The duplicate check runs first, so a name that is both taken and invalid shows the
            // duplicate message.
            if (!isNameUnique()) {
                messageLabel.setText(DUPLICATE_NAME_MESSAGE);
                messageLabel.setVisible(true);
            } else if (!isValidName()) {
                messageLabel.setText(INVALID_NAME_MESSAGE);
                messageLabel.setVisible(true);
            } else {
                messageLabel.setVisible(false);
            }

            // Called on every edit, valid or not; listeners must check isValid themselves.
            changeListener.accept(nameText.getText());
        });

        // Runs after the modify listener is registered, so any modify event it raises validates
        // the initial name; the change listener is still the no-op here.
        nameText.setText(source.initialName);
    }

    public void setText(String str) {
        nameText.setText(str);
    }

    public void setChangeListener(Consumer changeListener) {
        // A null listener becomes the no-op consumer, so the modify listener never calls accept on
        // null.
        this.changeListener = ObjectUtils.defaultIfNull(changeListener, CollectionUtil.noopConsumer());
    }

    private boolean isNameUnique() {
        return !source.existingNames.contains(nameText.getText());
    }

    private boolean isValidName() {
        return NameSanitizer.removeInvalid(nameText.getText(), "").isEmpty();
    }

    public boolean isValid() {
        return isNameUnique() && isValidName();
    }

    public Text getText() {
        return nameText;
    }
}
