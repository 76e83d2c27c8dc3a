package t3.utils.editor.source;

import org.eclipse.jface.text.contentassist.ContentAssistEvent;
import org.eclipse.jface.text.contentassist.ICompletionListener;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Tracks whether the content-assist popup of a ScriptEditor is open.
 */
class AssistCompletionListener implements ICompletionListener {
    private final ScriptEditor editor;

    AssistCompletionListener(ScriptEditor editor) {
        this.editor = editor;
    }

    @Override
    public void assistSessionStarted(ContentAssistEvent event) {
        editor.assistOpen = true;
    }

    @Override
    public void assistSessionEnded(ContentAssistEvent event) {
        editor.assistOpen = false;
    }

    @Override
    public void selectionChanged(ICompletionProposal proposal, boolean smartToggle) {
    }
}
