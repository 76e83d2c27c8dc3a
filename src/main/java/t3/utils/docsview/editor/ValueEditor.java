package t3.utils.docsview.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.docsview.editors.ValueHolder;
import app.utils.ValueFormatter;

/**
 * Field Value widget. This widget may be used to display the value of the document field and to edit it.
 *
 */
public abstract class ValueEditor extends Composite
{
    protected ValueFormatter context;
    
    /**
     * Initializes a new ValueEditor
     *
     * @param parent
     *         The parent composite
     */
    public ValueEditor(Composite parent, ValueFormatter context)
    {
        super(parent, SWT.NONE);
        this.context = context;
    }
    
    /**
     * Reads the value of the field.
     *
     * @return ValueHolder containing the field value.
     */
    public abstract ValueHolder readValue();
    
    /**
     * Sets the value of the field to the value supplied by the parameter.
     *
     * @param value
     *            The current value
     */
    public abstract void setValue(Object value);
    
    /**
     * Gets the actual field to display values
     *
     * @return
     */
    public abstract Text getText();
    
    /**
     * Sets whether the current value is left untouched when the field loses focus.
     */
    public void setSuppressCommit(boolean flag)
    {
        // do nothing
    }
    
    /**
     * Executes the Runnable deferred
     *
     * @param r
     *         The runnable
     */
    public void executeDeferred(Runnable r)
    {
        // do nothing
    }
    
    /**
     * Try to restore the Focus
     */
    public void restoreFocus()
    {
        // This guards against a focus restore that was queued and runs after the widget is
        // disposed.
        if (isDisposed() == false) {
            setFocus();
        }
    }
}
