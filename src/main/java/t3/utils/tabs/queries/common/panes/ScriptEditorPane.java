package t3.utils.tabs.queries.common.panes;

import java.time.Instant;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.bookmark.OpenTarget;
import t3.eldanex.gui.editor.ServerTarget;

/**
 * Editor of a shell script query in the new-query dialog.
 */
public class ScriptEditorPane extends QueryEditorPane {

    public ScriptEditorPane(Composite area, ServerTarget template) {
        super(area, "Script:", "");
    }

    @Override
    public OpenTarget createTarget() {
        return new ServerTarget(getEditorText(), Instant.now()).createDefault();
    }
}
