package t3.utils.jsoneditor;

import org.eclipse.swt.widgets.Shell;

/**
 * A window that edits one document's JSON, as a documents view keeps track of its open editors.
 */
public interface JsonEditorWindow {

    Shell getShell();

    int open();

    void setTitle(String title);

    void setActionLabel(String label);

    void setJson(String json);

    /** Replaces the edited text, as an edit the user can undo. */
    void replaceJson(String json);

    void focusEditor();

    /** Whether the window is open with changes not yet applied. */
    boolean isActive();
}
