package t3.utils.tabs.queries.common.panes;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.bookmark.OpenTarget;
import t3.utils.collectionview.CollectionTarget;

/**
 * Editor of a collection query (a find filter) in the new-query dialog.
 */
public class TextEditorPane extends QueryEditorPane {

    public TextEditorPane(Composite area, CollectionTarget template) {
        super(area, "Query:", template.getQuery());
    }

    @Override
    public OpenTarget createTarget() {
        return CollectionTarget.fromDocument(new CollectionTarget(getEditorText()).getDocument(), new AtomicBoolean());
    }
}
