package app.utils.docsview;

import java.util.ArrayList;

import org.eclipse.swt.widgets.Composite;

import app.utils.uuid.AppSettings;
import app.utils.uuid.ViewType;
import t3.utils.context.ConnectionContext;

/**
 * Documents view of a fixed result such as an IntelliShell statement's output, starting in the
 * tree view.
 */
public class ArrayDocumentView extends DocumentsView {

    public ArrayDocumentView(Composite parent, KeyBuilder builder, ConnectionContext connectionContext) {
        super(parent, builder, connectionContext, ViewType.TREE_VIEW, AppSettings.getInstance().getInitNumDocsInDocsView());
    }

    /** Clears the shown documents. */
    public void reset() {
        showDocuments(new ArrayList<>());
    }
}
