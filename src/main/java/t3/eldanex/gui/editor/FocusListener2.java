package t3.eldanex.gui.editor;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Brings the query assist item up to date when the script text gets the focus.
 */
class FocusListener2 extends FocusAdapter
{
    final QueryEditorPanel panel;

    FocusListener2(final QueryEditorPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void focusGained(final FocusEvent e)
    {
        panel.runPendingAssist();
    }
}
