package t3.utils.tabs.queries.common.panes;

import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.bookmark.OpenTarget;
import t3.utils.collectionview.CollectionTarget;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.query.model.ParsedQuery;

/**
 * Editor of a collection query (a find filter) in the new-query dialog.
 */
public class TextEditorPane extends QueryEditorPane {

    public TextEditorPane(Composite area, CollectionTarget template) {
        super(area, "Query:", template.getQuery());
    }

    @Override
    public OpenTarget createTarget() throws JsonValidationException {
        // The filter is read as the collection tab reads its query, so one that does not parse is refused.
        ParsedQuery.of(null, null).withQueryAndProjection(getEditorText(), null);
        return CollectionTarget.fromDocument(new CollectionTarget(getEditorText()).getDocument(), new AtomicBoolean());
    }
}
