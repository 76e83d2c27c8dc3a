package t3.eldanex.gui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * AI Helper tool item: shows or hides the AI helper below the editor.
 */
class AiHelperListener extends SelectionAdapter
{
    final QueryEditorPanel panel;

    AiHelperListener(final QueryEditorPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        panel.toggleAiHelper();
    }
}
