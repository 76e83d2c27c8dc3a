package t3.utils.tabs.queries.common.panes;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.bookmark.OpenTarget;
import t3.eldanex.gui.sqltab.SqlBookmark;

/**
 * Editor of an SQL query in the new-query dialog.
 */
public class HistoryEditorPane extends QueryEditorPane {

    public HistoryEditorPane(Composite area, SqlBookmark template) {
        super(area, "SQL statement:", "");
    }

    @Override
    public OpenTarget createTarget() {
        return SqlBookmark.create(getEditorText(), new AtomicBoolean());
    }
}
