/*
 * A TextCellEditor whose text is formatted and parsed by a ValueValidator. doSetValue shows the
 * validator's formatting and remembers the value given, and doGetValue parses the text back and
 * falls back to that remembered value when parsing yields null. While the user types, a change
 * listener turns the background to the error color whenever the validator reports an error
 * message. Subclasses choose another validator by overriding createValidator.
 */
package t3.utils.docsview.editors;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import t3.utils.docsview.editors.validation.ValidatingTextCellEditorHelper;
import t3.utils.docsview.editors.validation.ValueValidator;
import app.utils.gui.ColorFactory;
import t3.utils.gui.theming.Theme;

public class ValidatingTextCellEditor extends TextCellEditor
{
    protected ValueValidator validator;
    private Object originalValue;

    public ValidatingTextCellEditor(Composite parent)
    {
        super(parent);
    }

    /**
     * Called from createControl, which the CellEditor constructor runs, so an override cannot rely
     * on fields that its own subclass constructor sets.
     */
    protected ValueValidator createValidator()
    {
        return new ValidatingTextCellEditorHelper();
    }

    @Override
    protected Object doGetValue()
    {
        var s = super.doGetValue().toString();
        // When the text does not parse and the validator returns a null value, the cell keeps the
        // value it was opened with instead of storing null.
        var result = this.validator.validate(s).getValue();
        if (result == null) result = this.originalValue;
        return result;
    }

    @Override
    protected void doSetValue(Object value)
    {
        this.originalValue = value;
        super.doSetValue(this.validator.format(value));
    }

    @Override
    protected Control createControl(Composite parent)
    {
        Control result = super.createControl(parent);
        validator = createValidator();
        // Taken from the theme with the text's current background as fallback, and captured once
        // for the listener below.
        var normalBackground = Theme.getColor("primary-background", text.getBackground());
        validator.setHint("The original value will be kept");
        validator.addChangeListener(() ->
        {
            var s = super.doGetValue().toString();
            if (validator.validate(s).getErrorMessage() != null)
                text.setBackground(ColorFactory.errorBackground());
            else
                text.setBackground(normalBackground);
        });
        validator.attach((Text) result);
        return result;
    }

    @Override
    protected void keyReleaseOccured(KeyEvent keyEvent)
    {
        super.keyReleaseOccured(keyEvent);
    }

    @Override
    public void deactivate()
    {
        super.deactivate();
        // The validator is released after the text editor has been deactivated. The null check
        // covers the case where createControl never created one.
        if (validator != null) validator.deactivate();
    }
}
