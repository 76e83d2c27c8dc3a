package t3.utils.docsview.editors.binding;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

import t3.utils.docsview.editors.ValueHolder;
import t3.utils.widgets.WidgetUtils;

/**
 * Binds a value to the text field of a value editor: formats the value as text, parses the typed
 * text back into a value and shows a parse error as the tooltip while the user types. This base
 * binds plain text; subclasses parse other types.
 */
public class ValueBinder
{
    private final ModifyListener modifyListener = e -> onTextChanged();
    private Text text;
    private boolean updating;

    public void bind(Text text)
    {
        this.text = text;
        text.addModifyListener(modifyListener);
    }

    public void deactivate()
    {
        if (!WidgetUtils.isNullOrDisposed(text)) {
            text.removeModifyListener(modifyListener);
        }
        text = null;
    }

    public String format(Object value)
    {
        return value == null ? "" : value.toString();
    }

    public ValueHolder parse(String s)
    {
        return new ValueHolder(s, null);
    }

    /** Runs the action on the UI thread after the events now pending, or at once when unbound. */
    public void runDeferred(Runnable action)
    {
        if (WidgetUtils.isNullOrDisposed(text)) {
            action.run();
        }
        else {
            text.getDisplay().asyncExec(action);
        }
    }

    /** While set, text changes come from code and are not checked as user input. */
    public void setUpdating(boolean updating)
    {
        this.updating = updating;
    }

    private void onTextChanged()
    {
        if (updating) {
            return;
        }
        text.setToolTipText(parse(text.getText()).getErrorMessage());
    }
}
