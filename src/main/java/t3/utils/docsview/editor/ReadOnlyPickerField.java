/*
 * Shows a value as non-editable text with a "..." button that opens a type-specific editor dialog.
 * The value itself is kept in a private field, not parsed back from the text. The dialog result
 * arrives through setValue, which stores it, shows it formatted by the ValueFormatter context, and
 * then notifies every registered ModifyListener. readValue hands out the stored object, so the
 * text is only a rendering of it.
 */
package t3.utils.docsview.editor;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.docsview.editors.ValueHolder;
import app.utils.document.FieldType;
import app.utils.ValueFormatter;

/**
 * Read-only text field whose value is chosen through a type specific editor dialog.
 *
 */
public class ReadOnlyPickerField extends ValueEditor
{
    
    protected Text textField;
    
    protected Button pickerButton;
    
    protected final FieldType fieldType;
    
    private Object value = null;
    
    /**
     * Raw list; setValue casts it to a list of ModifyListener when iterating, so only
     * ModifyListener instances may be added.
     */
    protected ArrayList modifyListeners = new ArrayList();
    
    public ReadOnlyPickerField(Composite parent, FieldType fieldType, ValueFormatter context)
    {
        super(parent, context);
        this.fieldType = fieldType;
        
        setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).equalWidth(false).margins(0, 0).build());
        
        textField = (Text) WidgetFactory.TEXT.create(this);
        textField.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).hint(-1, WidgetUtils.heightHint(textField.getLineHeight())).build());
        textField.setEditable(false);
        textField.setText("");
        
        pickerButton = new Button(this, SWT.CENTER | SWT.FLAT);
        pickerButton.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).build());
        pickerButton.setText("...");
        pickerButton.setEnabled(fieldType != FieldType.NULL);
        pickerButton.addSelectionListener(new PickerSelectionListener(this, fieldType));
    }
    
    @Override
    public ValueHolder readValue()
    {
        // Wraps the stored object, which stays null until a non-null value has been set.
        return new ValueHolder(value, null);
    }
    
    /**
     * Sets the displayed value.
     *
     * @param value
     */
    @Override
    public void setValue(Object value)
    {
        // Null is ignored, so this method cannot clear the field, and no listener is notified in
        // that case.
        if (null == value) {
            return;
        }
        
        this.value = value;
        
        this.textField.setText(context.format(this.value));
        
        for (ModifyListener listener : (ArrayList<ModifyListener>) modifyListeners) {
            // Listeners receive a null event, so they must not read any event details.
            listener.modifyText(null);
        }
    }
    
    public void addModifyListener(ModifyListener modifyListener)
    {
        modifyListeners.add(modifyListener);
    }
    
    @Override
    public Text getText()
    {
        return textField;
    }
    
    @Override
    public boolean setFocus()
    {
        // Focus goes to the button rather than to the read-only text.
        return pickerButton.setFocus();
    }
    
    @Override
    public void setEnabled(boolean enabled)
    {
        // Both children are switched together, and the disposal checks skip any child that is
        // already torn down.
        if (!WidgetUtils.isDisposed(pickerButton)) {
            pickerButton.setEnabled(enabled);
        }
        
        if (!WidgetUtils.isDisposed(textField)) {
            textField.setEnabled(enabled);
        }
        
        super.setEnabled(enabled);
    }
}
