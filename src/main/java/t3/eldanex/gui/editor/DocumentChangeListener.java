package t3.eldanex.gui.editor;

import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;

/**
 * Follows the script document: the panel is told before each change and keeps the text after it.
 */
class DocumentChangeListener implements IDocumentListener
{
    final QueryEditorPanel panel;

    DocumentChangeListener(final QueryEditorPanel panel)
    {
        this.panel = panel;
    }

    @Override
    public void documentAboutToBeChanged(final DocumentEvent event)
    {
        panel.beforeChange();
    }

    @Override
    public void documentChanged(final DocumentEvent event)
    {
        panel.setLastText(event.getDocument().get());
    }
}
