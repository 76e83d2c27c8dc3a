/*
 * Extends JFace's DialogCellEditor with a Mac variant in which the cell shows a read-only Text
 * with its own key handling and a focus listener. Other platforms keep the inherited contents and
 * add a traverse handler to the button. Subclasses supply openDialog, and the final openDialogBox
 * wraps it so the focus listener is detached while the dialog runs. One lazily created listener
 * instance is used for every add and remove, so each removal finds the listener that was added.
 */
package t3.utils.docsview.editors;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

import app.utils.Platform;
import t3.utils.keys.KeyBindings;
import t3.utils.keys.KeyListenerFactory;
import t3.utils.widgets.WidgetUtils;

public abstract class DialogCellEditorBase extends DialogCellEditor
{
    protected Text text;
    protected Button button;
    private FocusListener focusListener;

    public DialogCellEditorBase(Composite parent)
    {
        super(parent);
    }

    /**
     * Removed first because the dialog takes focus from the text, which would otherwise reach
     * FocusHandler2 mid-dialog. text is null off Mac, so both steps are skipped there.
     */
    protected final Object openDialogBox(Control cellEditorWindow)
    {
        if(null != text) text.removeFocusListener(focusListener());
        Object result = openDialog(cellEditorWindow);
        if(null != text) text.addFocusListener(focusListener());
        return result;
    }

    protected abstract Object openDialog(Control cellEditorWindow);

    @Override
    protected Button createButton(Composite parent)
    {
        this.button = super.createButton(parent);
        if (Platform.isMac())
        {
            return this.button;
        }
        // Off Mac the button is the focus target, so it gets the traverse handling. On Mac,
        // TraverseHandler2 sits on the text instead.
        this.button.addTraverseListener(new TraverseHandler(this));
        return this.button;
    }

    @Override
    protected Control createContents(Composite cell)
    {
        if (!Platform.isMac())
        {
            return super.createContents(cell);
        }

        // Not editable: the value changes only through the dialog, and the key bindings below
        // either press the button or cancel the edit.
        this.text = new Text(cell, SWT.NONE);
        this.text.setFont(cell.getFont());
        this.text.setBackground(cell.getBackground());
        this.text.setEditable(false);
        this.text.setDoubleClickEnabled(false);
        this.text.addTraverseListener(new TraverseHandler2(this));
        var shortcuts = new KeyBindings();
        shortcuts.onKey(32).perform(() -> WidgetUtils.press(this.button));
        shortcuts.onKey(SWT.ESC).perform(this::fireCancelEditor);
        this.text.addKeyListener(KeyListenerFactory.create(shortcuts));
        return this.text;
    }

    @Override
    protected void updateContents(Object value)
    {
        if (Platform.isMac())
        {
            // A null value is shown as empty text rather than the string "null".
            if (null == value)
            {
                this.text.setText("");
            }
            else
            {
                this.text.setText(value.toString());
            }
        }
        else
        {
            super.updateContents(value);
        }
    }

    @Override
    protected void doSetFocus()
    {
        if (Platform.isMac())
        {
            this.text.setFocus();
            // Added on each activation and removed in deactivate, so the handler only sees focus
            // changes during an edit.
            this.text.addFocusListener(focusListener());
        }
        else
        {
            super.doSetFocus();
        }
    }

    private FocusListener focusListener()
    {
        // A single instance is kept because removeFocusListener only drops a listener that was
        // added earlier, and a fresh instance would never be removed.
        if(focusListener == null) focusListener = new FocusHandler2(this);
        return focusListener;
    }

    @Override
    public void deactivate()
    {
        // text is null off Mac and may already be disposed along with the cell, so the removal is
        // guarded.
        if(this.text != null && !this.text.isDisposed())
        {
            this.text.removeFocusListener(focusListener());
        }
        super.deactivate();
    }
}
