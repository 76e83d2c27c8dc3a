package t3.utils.docsview.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

import t3.utils.widgets.WidgetUtils;

/**
 * Focus listener of the Mac read-only Text of a DialogCellEditorBase: when the focus leaves the
 * editor (and not for its own button), the button's focus-out handling ends the edit.
 */
class FocusHandler2 extends FocusAdapter
{
    final DialogCellEditorBase editor;

    FocusHandler2(DialogCellEditorBase editor)
    {
        this.editor = editor;
    }

    @Override
    public void focusLost(FocusEvent e)
    {
        Display display = e.display;
        // Deferred so that the new focus owner is known when the check runs.
        display.asyncExec(() -> {
            if (WidgetUtils.isNullOrDisposed(editor.button) || display.getFocusControl() == editor.button) {
                return;
            }
            editor.button.notifyListeners(SWT.FocusOut, new Event());
        });
    }
}
