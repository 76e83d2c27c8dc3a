package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.widgets.Composite;

import t3.utils.state.ArgumentMap;
import t3.utils.state.Restorable;

/**
 * Abstract base for value editors that are restored through {@link Restorable}.
 */
public abstract class ValueEditor extends Composite implements Restorable
{
    /**
     * Looks up the value editor registered under {@code "valueEditor"}
     * for the given parent, owner and callbacks.
     */
    public static ValueEditor create(Composite parent, DraggablePanel owner, Editable editable) {
        // The editor is found under the "valueEditor" key, so the concrete type depends on what is
        // registered under that key.
        ArgumentMap args = new ArgumentMap(
            "parent", parent,
            "owner", owner,
            "callbacks", editable
        );
        return (ValueEditor) Restorable.lookup(ValueEditor.class, "valueEditor", args);
    }

    protected ValueEditor(Composite parent, int style) {
        super(parent, style);
        // The editor takes the parent's background at creation; applyParentBackground is the hook
        // for matching it again later.
        setBackground(parent.getBackground());
    }

    abstract app.utils.document.DocumentNode getTypeValue();

    abstract void applyParentBackground();

    void refreshState() { }

    /**
     * Gives this editor keyboard focus unless it has been disposed.
     */
    void setEditorFocus() {
        // The check keeps a late focus request on an already disposed editor from failing.
        if (!isDisposed()) {
            setFocus();
        }
    }

    /** Shows the editor's current value again, as after the value was set from outside. */
    public void resetEditor() {
        refreshState();
    }

    public void focusEditor() {
        setEditorFocus();
    }

    /**
     * By default nothing can be dropped onto a value editor.
     */
    public boolean canDrop() {
        return false;
    }
}
