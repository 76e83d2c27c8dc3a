/*
 * Document view type that reports its type as LiveCollectionView and keeps its
 * DocumentToolbarModel owner.
 */
package app.utils.docsview;

import t3.utils.views.BaseDocumentView;

class LiveCollectionViewType extends BaseDocumentView {

    final DocumentToolbarModel owner;

    LiveCollectionViewType(DocumentToolbarModel owner) {
        this.owner = owner;
    }

    @Override
    public String getType() {
        return "LiveCollectionView";
    }
}
