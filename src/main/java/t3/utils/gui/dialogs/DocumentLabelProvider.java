/*
 * Labels each table element with a DocumentNode's own label, and null or any other object with an
 * empty string; the owner is stored but not read by getText.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.document.DocumentNode;

class DocumentLabelProvider extends ColumnLabelProvider {
    final DocsTableViewStateConverter owner;

    DocumentLabelProvider(DocsTableViewStateConverter owner) {
        super();
        this.owner = owner;
    }

    @Override
    public String getText(Object element) {
        if (element == null || !(element instanceof DocumentNode)) return "";
        return ((DocumentNode) element).getLabel();
    }
}
