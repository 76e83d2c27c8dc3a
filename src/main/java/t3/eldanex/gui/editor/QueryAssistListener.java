package t3.eldanex.gui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Query assist tool item: switches query assist on or off.
 */
class QueryAssistListener extends SelectionAdapter
{
    final QueryEditorPanel panel;

    QueryAssistListener(final QueryEditorPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        panel.toggleQueryAssistEnabled();
    }
}
