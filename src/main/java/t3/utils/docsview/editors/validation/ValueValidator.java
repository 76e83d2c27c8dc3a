package t3.utils.docsview.editors.validation;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Text;

import t3.utils.docsview.editors.ValueHolder;
import t3.utils.widgets.WidgetUtils;

/**
 * Checks the text of a cell editor as it is typed: turns the text into a value, tells listeners of
 * each change and shows the error, with a hint, as the tooltip of the text field.
 */
public abstract class ValueValidator
{
    private final List<Runnable> changeListeners = new ArrayList<>();
    private final ModifyListener modifyListener = e -> onTextChanged();
    private Text text;
    private String hint;

    /** Turns the text into a value; throws when the text is not valid. */
    protected abstract Object parse(String s) throws Exception;

    public ValueHolder validate(String s)
    {
        try {
            return new ValueHolder(parse(s), null);
        }
        catch (Exception e) {
            String message = e.getMessage();
            return new ValueHolder(null, message == null || message.isEmpty() ? "Invalid value" : message);
        }
    }

    public String format(Object value)
    {
        return value == null ? "" : value.toString();
    }

    /** Text added below the error message in the tooltip. */
    public void setHint(String hint)
    {
        this.hint = hint;
    }

    public void addChangeListener(Runnable listener)
    {
        changeListeners.add(listener);
    }

    public void attach(Text text)
    {
        this.text = text;
        text.addModifyListener(modifyListener);
    }

    public void deactivate()
    {
        if (!WidgetUtils.isNullOrDisposed(text)) {
            text.removeModifyListener(modifyListener);
            text.setToolTipText(null);
        }
        text = null;
    }

    private void onTextChanged()
    {
        String error = validate(text.getText()).getErrorMessage();
        if (error == null) {
            text.setToolTipText(null);
        }
        else {
            text.setToolTipText(hint == null ? error : error + "\n" + hint);
        }
        for (Runnable listener : changeListeners) {
            listener.run();
        }
    }
}
