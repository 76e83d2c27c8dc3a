package t3.eldanex.gui.documents;

import org.eclipse.swt.widgets.Composite;

import app.utils.docsview.DocumentsView;
import app.utils.docsview.KeyBuilder;
import app.utils.uuid.ViewType;
import t3.utils.context.ConnectionContext;

/**
 * An editor tab showing a list of documents, such as documents opened in the application; the
 * main window takes its documents view as the active one when no collection tab is active.
 */
public class DocumentsTab extends DocumentsView {

    public DocumentsTab(Composite parent, KeyBuilder builder, ConnectionContext connectionContext, ViewType viewType,
            int pageSize) {
        super(parent, builder, connectionContext, viewType, pageSize);
    }
}
