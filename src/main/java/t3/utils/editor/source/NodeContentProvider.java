package t3.utils.editor.source;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Shell;

/**
 * Hover shown over a collapsed section of a ScriptEditor, in the editor's colours.
 */
class NodeContentProvider extends DefaultInformationControl {

    NodeContentProvider(ScriptEditor editor, Shell shell) {
        super(shell, false);
        StyledText text = editor.getViewer().getTextWidget();
        setForegroundColor(text.getForeground());
        setBackgroundColor(text.getBackground());
    }
}
