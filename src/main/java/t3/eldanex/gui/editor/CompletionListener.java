package t3.eldanex.gui.editor;

import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * While the completion popup is open, the editor's shortcuts are suspended so that keys reach the
 * popup.
 */
class CompletionListener implements ICompletionListener
{
    final QueryEditorPanel panel;

    CompletionListener(final QueryEditorPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void assistSessionStarted(final ContentAssistEvent event)
    {
        panel.suppressShortcuts = true;
    }

    @Override
    public void assistSessionEnded(final ContentAssistEvent event)
    {
        panel.suppressShortcuts = false;
    }

    @Override
    public void selectionChanged(final ICompletionProposal proposal, final boolean smartToggle)
    {
        // the selected proposal needs no handling here
    }
}
