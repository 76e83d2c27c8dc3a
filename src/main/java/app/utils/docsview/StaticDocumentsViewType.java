/*
 * Document view type that reports its type as StaticDocumentsView and keeps its DocumentsView
 * owner.
 */
package app.utils.docsview;

import t3.utils.views.BaseDocumentView;

class StaticDocumentsViewType extends BaseDocumentView {

    final DocumentsView owner;

    StaticDocumentsViewType(DocumentsView owner) {
        this.owner = owner;
    }

    @Override
    public String getType() {
        return "StaticDocumentsView";
    }
}
