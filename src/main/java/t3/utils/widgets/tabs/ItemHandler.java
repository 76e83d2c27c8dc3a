package t3.utils.widgets.tabs;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

import t3.utils.state.DocumentNode;

/**
 * The content of one tab: a composite made inside a tab folder and shown by a ComboField.
 */
public class ItemHandler extends Composite
{
    private boolean modified;
    // the kind of tab as getKey gives it; null for the class name
    private String kindKey;

    public ItemHandler(Composite parent, int style)
    {
        super(parent, style);
        addDisposeListener(e -> onClose());
    }

    /** The tab that shows this content, or null before it is attached. */
    public ComboField getItem()
    {
        if (getParent() instanceof FocusableControl) {
            for (ComboField tab : ((FocusableControl) getParent()).getComboFields()) {
                if (tab.getControl() == this) {
                    return tab;
                }
            }
        }
        return null;
    }

    /** The state this tab saves with the session; by default its layout state. */
    public DocumentNode getState()
    {
        return getLayoutState();
    }

    public FocusableControl getFocusable()
    {
        return getParent() instanceof FocusableControl ? (FocusableControl) getParent() : null;
    }

    public Editor getEditor()
    {
        FocusableControl folder = getFocusable();
        return folder == null ? null : folder.getEditor();
    }

    public CTabFolder getTabFolder()
    {
        return getFocusable();
    }

    /** What this tab shows, the same for tabs that show the same thing; by default the kind of tab. */
    public String getKey()
    {
        return kindKey != null ? kindKey : getClass().getName();
    }

    /** Names the kind of tab that getKey gives, in place of the class name. */
    public void setTabKey(String key)
    {
        kindKey = key;
    }

    public boolean allowsClose()
    {
        return true;
    }

    public boolean canClose()
    {
        return allowsClose();
    }

    public boolean isSelectable()
    {
        return true;
    }

    /** Whether the content may not be changed in this tab. */
    public boolean isReadOnly()
    {
        return false;
    }

    /** Called once as the tab closes, when its content is disposed. */
    public void onClose()
    {
    }

    /** The colour of this tab, or null for the folder's own colour. */
    public Color getColor()
    {
        return null;
    }

    /** Marks the content as changed, shown by an asterisk on its tab. */
    public void markChanged()
    {
        modified = true;
        ComboField tab = getItem();
        if (tab != null && !tab.getText().endsWith("*")) {
            tab.setText(tab.getText() + "*");
        }
    }

    public boolean isModified()
    {
        return modified;
    }

    /** Whether reset() applies to this tab, which is so only for tabs tied to a connection. */
    public boolean isResettable()
    {
        return false;
    }

    /** Clears the changed mark. */
    public void reset()
    {
        modified = false;
        ComboField tab = getItem();
        if (tab != null && tab.getText().endsWith("*")) {
            tab.setText(tab.getText().substring(0, tab.getText().length() - 1));
        }
    }

    /** The layout this tab saves with the session, or null where it saves none. */
    public DocumentNode getLayoutState()
    {
        return null;
    }

    public void refreshTab()
    {
        ComboField tab = getItem();
        if (tab != null) {
            tab.refreshLabel();
        }
    }
}
