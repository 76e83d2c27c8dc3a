package t3.utils.widgets.tabs;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;

/**
 * One tab of a tab folder: its title, close button and the control it shows.
 */
public class ComboField extends BaseTabItem
{
    private final Map<String, Consumer<ComboField>> textListeners = new LinkedHashMap<>();
    private StyledString styledText;

    public ComboField(FocusableControl parent, int style, int index)
    {
        super(parent, style, index);
        // a tab closed by its close button, or by close(), takes its content with it
        addDisposeListener(e -> {
            Control control = getControl();
            if (control != null && !control.isDisposed()) {
                control.dispose();
            }
        });
    }

    /** The handler shown by this tab, or null when its control is not an ItemHandler. */
    public ItemHandler getHandler()
    {
        Control c = getControl();
        return c instanceof ItemHandler ? (ItemHandler) c : null;
    }

    public FocusableControl getFolder()
    {
        return (FocusableControl) getParent();
    }

    /** Registers, under the given key (replacing one of the same key), a listener told when the title changes. */
    public void addTextListener(String key, Consumer<ComboField> listener)
    {
        textListeners.put(key, listener);
    }

    @Override
    public void setText(String text)
    {
        boolean changed = !text.equals(getText());
        super.setText(text);
        if (changed) {
            for (Consumer<ComboField> listener : List.copyOf(textListeners.values())) {
                listener.accept(this);
            }
        }
    }

    public StyledString getStyledText()
    {
        return styledText != null ? styledText : new StyledString(getText());
    }

    public void setStyledText(StyledString text)
    {
        styledText = text;
        setText(text.getString());
    }

    public void setStyledToolTip(StyledString toolTip)
    {
        setToolTipText(toolTip.getString());
    }

    /** Shows the title again, in the handler's colour, after the handler changed what it should say. */
    public void refreshLabel()
    {
        setText(getText());
        setForeground(getColor());
        getParent().redraw();
    }

    /** The colour of the handler's tab, or null for the folder's own colour. */
    public Color getColor()
    {
        ItemHandler handler = getHandler();
        return handler == null ? null : handler.getColor();
    }

    public void setSelected(boolean selected)
    {
        if (selected) {
            getFolder().setSelection(this);
        }
    }

    public void setClosed(boolean closed)
    {
        if (closed && !isDisposed()) {
            dispose();
        }
    }

    /** Closes the tab, unless its handler refuses and force is false; tells whether it closed. */
    public boolean close(boolean force)
    {
        ItemHandler handler = getHandler();
        if (!force && handler != null && !handler.canClose()) {
            return false;
        }
        dispose();
        return true;
    }
}
