package t3.utils.docsview.dialogs;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.DocsViewContext;
import app.utils.document.FieldType;

/**
 * A scope dialog whose documents can also be picked by a query, typed in a query control or taken
 * from an editor; ScopeSelectionListener and ApplyScopeListener keep its controls in step with the
 * chosen scope.
 */
public abstract class ScopeSelectionHost extends ScopeDialogBase
{
    protected Composite contentComposite;
    protected Control queryControl;
    protected Control editorControl;
    protected Button editorRadio;
    protected Button currentDocumentButton;
    protected FieldType selectedType;
    protected Point savedSelection;

    protected ScopeSelectionHost(Shell parent, DocsViewContext context)
    {
        super(parent, context);
    }

    /** Runs the query again after the scope changed. */
    protected abstract Runnable getRefreshAction();

    /** Empties the fields that depend on the scope. */
    protected abstract void clearFields();

    /** Enables the controls that the chosen scope uses. */
    protected abstract void updateScopeState();

    /** Puts the text of the chosen predefined query in the query control. */
    protected abstract void resetPresetSelection();

    /** The text selection of the query control, so that it survives a reset of the fields. */
    protected Point captureSelection()
    {
        return queryControl instanceof Text text && !text.isDisposed() ? text.getSelection() : savedSelection;
    }

    protected void setQueryEnabled(boolean enabled)
    {
        if (queryControl != null && !queryControl.isDisposed()) {
            queryControl.setEnabled(enabled);
        }
    }
}
