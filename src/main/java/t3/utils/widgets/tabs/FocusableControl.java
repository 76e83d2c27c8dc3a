package t3.utils.widgets.tabs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ToolBar;

/**
 * One tab folder of an Editor; the tab contents are its children.
 */
public class FocusableControl extends CTabFolder
{
    private final Editor editor;

    public FocusableControl(Editor editor, int style)
    {
        super(editor, style);
        this.editor = editor;
    }

    public Editor getEditor()
    {
        return editor;
    }

    public Editor getTabArea()
    {
        return editor;
    }

    public ComboField getSelectedItem()
    {
        CTabItem item = getSelection();
        return item instanceof ComboField ? (ComboField) item : null;
    }

    public List<ComboField> getComboFields()
    {
        List<ComboField> fields = new ArrayList<>();
        for (CTabItem item : getItems()) {
            if (item instanceof ComboField) {
                fields.add((ComboField) item);
            }
        }
        return fields;
    }

    public ItemHandler getActiveHandler()
    {
        ComboField item = getSelectedItem();
        return item == null ? null : item.getHandler();
    }

    public Control getActiveTab()
    {
        ComboField item = getSelectedItem();
        return item == null ? null : item.getControl();
    }

    /** The tool bar of tab controls at the folder's top right, made on first use. */
    public ToolBar getToolbar()
    {
        if (!(getTopRight() instanceof ToolBar)) {
            setTopRight(new ToolBar(this, SWT.FLAT | SWT.RIGHT));
        }
        return (ToolBar) getTopRight();
    }

    @Override
    protected void checkSubclass()
    {
    }
}
