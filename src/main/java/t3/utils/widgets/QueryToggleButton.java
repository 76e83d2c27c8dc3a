package t3.utils.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.ToggleState;

/**
 * Three-state check box (on, off, or grayed for partly on) that tells its listeners when the user changes it.
 */
public class QueryToggleButton extends Composite
{
    private final Button button;
    private final List<Consumer<ToggleState>> listeners = new ArrayList<>();
    private ToggleState state = ToggleState.FALSE;

    public QueryToggleButton(Composite parent)
    {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        button = new Button(this, SWT.CHECK);
        button.addSelectionListener(new RefreshSelectionListener(this));
    }

    public Button getButton()
    {
        return button;
    }

    public ToggleState getState()
    {
        return state;
    }

    public void setState(ToggleState state)
    {
        this.state = state;
        button.setSelection(state != ToggleState.FALSE);
        button.setGrayed(state == ToggleState.PARTIAL);
    }

    public void addStateListener(Consumer<ToggleState> listener)
    {
        listeners.add(listener);
    }

    /** Takes the state from the check box after a click and tells the listeners. */
    public void refresh()
    {
        setState(ToggleState.fromBoolean(button.getSelection()));
        for (Consumer<ToggleState> listener : new ArrayList<>(listeners)) {
            listener.accept(state);
        }
    }

    @Override
    public void setBackground(Color color)
    {
        super.setBackground(color);
        button.setBackground(color);
    }

    @Override
    public void setToolTipText(String text)
    {
        super.setToolTipText(text);
        button.setToolTipText(text);
    }
}
