/*
 * An InputDialog that builds its own message label, text field and error CLabel instead of the
 * inherited ones. Each edit runs validateInput, which reports through showMessage, and showMessage
 * sets whether OK is enabled. The initial text is set only in createButtonsForButtonBar, after OK
 * exists, so the first validation can set its state. The value field holds the initial text until
 * a button is pressed. It then becomes the field's text on OK and null on any other button.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.gui.FontKind;
import app.utils.gui.FontUtils;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

public class ValidatedInputDialog extends InputDialog {
    /**
     * False unless the six-argument constructor sets it, so blank input disables OK by default.
     */
    private boolean allowEmpty;
    private String message;
    private Text textField;
    private CLabel errorLabel;
    private String value;
    private IInputValidator validator;
    private Button okButton;

    public ValidatedInputDialog(Shell shell, String dlgTitle, String dlgMessage,
                                String initialValue, IInputValidator validator, boolean allowEmpty) {
        // The five-argument constructor runs first, so allowEmpty is the only extra state set
        // here.
        this(shell, dlgTitle, dlgMessage, initialValue, validator);
        this.allowEmpty = allowEmpty;
    }

    public ValidatedInputDialog(Shell shell, String dlgTitle, String dlgMessage,
                                String initialValue, IInputValidator validator) {
        super(shell, dlgTitle, dlgMessage, initialValue, validator);

        this.message = dlgMessage;
        // A null initial value becomes "", so the field always gets some text when the buttons are
        // created.
        this.value = initialValue == null ? "" : initialValue;
        this.validator = validator;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // super.createDialogArea is not called, so the inherited text widget is never built;
        // getText returns this class's field instead.
        Composite dlgArea = new Composite(parent, SWT.NONE);
        dlgArea.setLayout(GridLayoutBuilder.create().margins(10, 10).spacing(0, 10).build());
        dlgArea.setLayoutData(GridDataBuilder.fill().grab(true, false).build());

        if (message != null) {
            Label label = new Label(dlgArea, SWT.WRAP);
            label.setText(message);
            GridData layoutData = GridDataBuilder.fill().align(SWT.FILL, SWT.CENTER)
                    .grab(true, true).hint(convertHorizontalDLUsToPixels(300), SWT.DEFAULT).build();

            label.setLayoutData(layoutData);
            label.setFont(parent.getFont());
        }

        this.textField = (Text) WidgetFactory.TEXT.create(dlgArea);
        this.textField.setLayoutData(GridDataBuilder.fill().grab(true, false).align(SWT.FILL, SWT.BEGINNING).build());
        this.textField.addModifyListener(e -> ValidatedInputDialog.this.validateInput());

        errorLabel = new CLabel(dlgArea, SWT.WRAP);
        errorLabel.setFont(FontUtils.getFontForDisplay(FontKind.DIALOG_ERROR_MESSAGE_FONT, Display.getDefault()));
        // The fixed 15-pixel height hint keeps room for the message so the layout does not jump
        // when it appears.
        errorLabel.setLayoutData(GridDataBuilder.fill().grab(true, false).hint(SWT.DEFAULT, 15)
                .align(SWT.FILL, SWT.BEGINNING).build());

        applyDialogFont(dlgArea);
        return dlgArea;
    }

    /**
     * Sets the text and error icon on the label, packs it to its natural size and adds twice the
     * parent's marginWidth. Example: a 280-pixel label with 10-pixel margins gives 300. The label
     * keeps showing this text afterwards.
     */
    public int computeErrorWidth(String txt) {
        errorLabel.setText(txt);
        errorLabel.setImage(MessageType.ERROR.getMessageIcon());
        errorLabel.pack();
        int vGap = ((GridLayout) errorLabel.getParent().getLayout()).marginWidth;
        return errorLabel.getSize().x + 2 * vGap;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    protected Text getText() {
        return textField;
    }

    protected IInputValidator getValidator() {
        return validator;
    }

    protected void validateInput() {
        // Trimming counts whitespace-only input such as "   " as empty.
        if (!allowEmpty && textField.getText().trim().isEmpty()) {
            // empty input: hide the error text and disable OK
            setErrorMessage("");
            // Must come after setErrorMessage, because showMessage enables OK when there is no
            // visible message.
            setOkEnabled(false);
            return;
        }

        // With a validator, showMessage decides OK from the returned message; without one, any
        // input that got past the blank check enables OK.
        if (validator != null) {
            String errorMessage = validator.isValid(textField.getText());
            setErrorMessage(errorMessage);
        } else {
            setOkEnabled(true);
        }
    }

    /**
     * Create the OK and cancel button for this dialog.
     *
     * @param parent the parent composite
     */

    protected void createButtonsForButtonBar(Composite parent) {
        okButton = createButton(parent, IDialogConstants.OK_ID,
                IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);

        GridLayout layout = (GridLayout) parent.getLayout();
        // Moves the vertical margin to the bottom only, leaving no gap between the dialog area and
        // the buttons.
        layout.marginBottom = layout.marginHeight;
        layout.marginHeight = 0;

        // do this here because setting the text will set enablement on the ok
        // button
        textField.setFocus();
        if (value != null) {
            textField.setText(value);
            // Selecting all lets the user replace the initial value by typing straight away.
            textField.selectAll();
        }
    }

    protected Button getOkButton() {
        return okButton;
    }

    protected void buttonPressed(int buttonId) {
        // Read before okPressed closes the dialog and disposes the text field; every button other
        // than OK clears value to null.
        if (IDialogConstants.OK_ID == buttonId) {
            value = textField.getText();
        } else {
            value = null;
        }
        // Button ids other than OK and Cancel only clear the value and do not close the dialog.
        if (IDialogConstants.OK_ID == buttonId) {
            okPressed();
        } else if (IDialogConstants.CANCEL_ID == buttonId) {
            cancelPressed();
        }
    }

    protected void setOkEnabled(boolean enabled) {
        // getButton returns null until the button bar exists, for instance while the text is set
        // before OK is created.
        Control okButton = getButton(IDialogConstants.OK_ID);
        if (okButton != null) {
            okButton.setEnabled(enabled);
        }
    }

    protected void showMessage(String message, MessageType messageType) {
        if (errorLabel == null || errorLabel.isDisposed()) {
            return; // if widget was disposed already, then we don't need to
            // update it
        }

        this.errorLabel.setImage(messageType.getMessageIcon());
        errorLabel.setText(message == null ? " \n " : message); // whitespace placeholder when there is no message

        // Despite its name, this is true only when the message is non-null and has at least one
        // non-whitespace character; the label is enabled and visible only then.
        final boolean onlyEmptyCharacters = message != null
                && StringConverter.removeWhiteSpaces(message).length() > 0;
        errorLabel.setEnabled(onlyEmptyCharacters);
        errorLabel.setVisible(onlyEmptyCharacters);

        // Forces an immediate repaint, so the change shows while the user is still typing.
        errorLabel.getParent().update();

        // OK stays enabled when there is no real message. With a real message it is enabled only
        // if messageType.isOkEnabled() allows it; a validator returning null therefore enables OK.
        setOkEnabled(messageType.isOkEnabled() || !onlyEmptyCharacters);
    }

    public void setErrorMessage(String errorMessage) {
        showMessage(errorMessage, MessageType.ERROR);
    }

    @Override
    protected Point getInitialSize() {
        // The height comes from the superclass computation, and the width is replaced by 400 units
        // scaled for the display.
        Point size = super.getInitialSize();
        //force dialog to be always its width has fixed 400 pixels SCALED
        size.x = WidgetUtils.scaleWidth(400);
        return size;
    }

}
