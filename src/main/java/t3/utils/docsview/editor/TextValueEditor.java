/*
 * Edits a value as plain text. A ValueBinder formats values into the field, parses the field text
 * back into a ValueHolder and runs deferred work. The constructor calls the overridable
 * buildControls first, so textField exists before the binder is bound to it and before the focus
 * listener is attached. setValue records the value in currentValue and renders it while the
 * binder's updating flag is set. On focus loss, FocusLostListener re-applies currentValue unless
 * suppressCommit is set, which is the initial state.
 */
package t3.utils.docsview.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.docsview.editors.ValueHolder;
import t3.utils.docsview.editors.binding.ValueBinder;
import app.utils.ValueFormatter;

/**
 * Text field whose value is parsed and formatted by a binder.
 *
 */
public class TextValueEditor extends ValueEditor
{
    
    private final ValueBinder binder;
    
    protected Text textField;
    
    protected Object currentValue;
    
    /**
     * Starts true, so focus loss re-renders nothing until a caller turns commits on through
     * setSuppressCommit(false).
     */
    protected boolean suppressCommit = true;
    
    /**
     * Initializes a new TextValueEditor.
     *
     * @param parent
     *         The parent composite
     */
    public TextValueEditor(Composite parent, ValueBinder binder, ValueFormatter context)
    {
        super(parent, context);
        
        this.binder = binder;
        
        // Overrides must assign textField, because the binding and the focus listener below use it
        // right away.
        buildControls();
        
        this.binder.bind(textField);
        
        textField.addFocusListener(new FocusLostListener(this));
        
        addDisposeListener(dispose -> {
            if (!isDisposed()) {
                binder.deactivate();
            }
        });
    }
    
    protected void buildControls()
    {
        setLayout(GridLayoutBuilder.fillDefaults().numColumns(1).equalWidth(false).margins(0, 0).build());
        
        textField = (Text) WidgetFactory.TEXT.create(this);
        textField.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(-1, WidgetUtils.heightHint(textField.getLineHeight())).build());
        textField.setText("");
    }
    
    @Override
    public void setSuppressCommit(boolean suppressCommit)
    {
        this.suppressCommit = suppressCommit;
    }
    
    @Override
    public ValueHolder readValue()
    {
        return binder.parse(textField.getText());
    }
    
    @Override
    public void executeDeferred(Runnable r)
    {
        binder.runDeferred(r);
    }
    
    /**
     * Sets the displayed value.
     *
     * @param value
     */
    @Override
    public void setValue(Object value)
    {
        // Null is ignored, leaving both currentValue and the text unchanged.
        if (null == value) {
            return;
        }
        currentValue = value;
        
        if (!WidgetUtils.isDisposed(textField)) {
            // The binder's updating flag is true only while the text is replaced from code.
            binder.setUpdating(true);
            textField.setText(binder.format(value));
            // An offset one past the end moves the caret behind the last character of the new
            // text.
            int offset = textField.getText().length() + 1;
            textField.setSelection(offset);
            binder.setUpdating(false);
            
        }
    }
    
    @Override
    public Text getText()
    {
        return textField;
    }
    
    @Override
    public boolean setFocus()
    {
        if (!WidgetUtils.isDisposed(textField)) {
            return this.textField.setFocus();
        }
        return false;
    }
    
    @Override
    public void setEnabled(boolean enabled)
    {
        if (!WidgetUtils.isDisposed(textField)) {
            textField.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }
    
}
