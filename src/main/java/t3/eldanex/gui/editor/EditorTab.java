package t3.eldanex.gui.editor;

import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;

import t3.utils.docsview.DocsViewBase;

/**
 * An IntelliShell view shown as a main window tab: the main window reaches its query editor and the
 * documents view of its current result, and learns when the editor or the output gains focus.
 */
public abstract class EditorTab extends ShellView {

    /** Told when the editor or the shell output of this tab gains focus. */
    final FocusListener focusHandler;

    protected EditorTab(final Composite parent, final int style, final FocusListener focusHandler) {
        super(parent, style);
        this.focusHandler = focusHandler;
    }

    /** The documents view of the result shown now, or null when no result is shown. */
    public abstract DocsViewBase getResultsView();
}
