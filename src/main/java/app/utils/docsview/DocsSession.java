package app.utils.docsview;

import org.eclipse.jface.viewers.TreeViewer;

import app.utils.document.ArrayField;
import app.utils.document.Collection2;
import app.utils.document.Database;

/**
 * The documents view behind the tree, table and JSON result views: it hears of expanded and
 * collapsed nodes, selection and view switches, and refreshes its results.
 */
public interface DocsSession {

    void onDocumentExpanded(Collection2 document, TreeViewer treeViewer);

    void onObjectExpanded(Database object, TreeViewer treeViewer);

    void onArrayExpanded(ArrayField field, TreeViewer treeViewer);

    void onDocumentCollapsed(Collection2 document, TreeViewer treeViewer);

    void onObjectCollapsed(Database object, TreeViewer treeViewer);

    void onArrayCollapsed(ArrayField field, TreeViewer treeViewer);

    /** Updates the status line for the current selection. */
    void onSelectionChanged();

    /** Updates the enabled state of the paging and toolbar items. */
    void updatePagingItems();

    /** The user moved into one of the session's views. */
    void onViewActivated();

    void refresh();
}
