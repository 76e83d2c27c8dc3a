package t3.eldanex.gui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * "New" tool item of the script editor: starts a new, empty script.
 */
class NewScriptListener extends SelectionAdapter
{
    final QueryEditorPanel panel;

    NewScriptListener(final QueryEditorPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(final SelectionEvent e)
    {
        panel.createNewScript();
    }
}
