/*
 * Adds a "..." button beside the binder-backed text, so a value can either be typed or chosen in a
 * type-specific dialog. TextValueEditor's constructor calls buildControls, which this class
 * overrides to lay out a two-column row instead of a single text. The button's listener reads the
 * current text through readValue, which parses it with the binder. It writes the dialog result
 * back through setValue, which formats it into the text.
 */
package t3.utils.docsview.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.docsview.editors.binding.ValueBinder;
import app.utils.document.FieldType;
import app.utils.ValueFormatter;

/**
 * Text field with a button that opens a type specific editor dialog.
 *
 */
public class PickerTextField extends TextValueEditor
{
    
    protected Button pickerButton;
    
    protected final FieldType fieldType;
    
    public PickerTextField(Composite parent, ValueBinder binder, FieldType fieldType, ValueFormatter context)
    {
        super(parent, binder, context);
        this.fieldType = fieldType;
    }
    
    @Override
    protected void buildControls()
    {
        // Two columns of unequal width with no margins: the text grabs the spare width and the
        // button keeps its natural size.
        setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).equalWidth(false).margins(0, 0).build());
        
        textField = (Text) WidgetFactory.TEXT.create(this);
        textField.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).hint(-1, WidgetUtils.heightHint(textField.getLineHeight())).build());
        textField.setText("");
        
        pickerButton = new Button(this, SWT.CENTER | SWT.FLAT);
        pickerButton.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.RIGHT, SWT.CENTER).grab(false, false).build());
        pickerButton.setText("...");
        pickerButton.setEnabled(fieldType != FieldType.NULL);
        // The listener reads fieldType from this object at each press rather than capturing it
        // when it is created.
        pickerButton.addSelectionListener(new PickButtonListener(this));
    }
      
    @Override
    public void setEnabled(boolean enabled)
    {
        // The button is switched along with the text field, and the disposal check skips it once
        // it has been torn down.
        if (!WidgetUtils.isDisposed(pickerButton))
        {
            pickerButton.setEnabled(enabled);
        }
        
        super.setEnabled(enabled);
    }
    
}
