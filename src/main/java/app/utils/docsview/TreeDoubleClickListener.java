/*
 * Handles double clicks in a TreeDocsView's tree. The first selected element is captured at once,
 * and the work runs later through owner.runDeferred. Elements with children toggle between
 * collapsed and one expanded level, and an overflow row loads more children. The owner's state is
 * refreshed when it reports that it needs it.
 */
package app.utils.docsview;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

import app.utils.document.DocumentNode;

class TreeDoubleClickListener implements IDoubleClickListener {

    final TreeDocsView owner;

    TreeDoubleClickListener(TreeDocsView owner) {
        this.owner = owner;
    }

    @Override
    public void doubleClick(DoubleClickEvent event) {
        IStructuredSelection selection = (IStructuredSelection) event.getSelection();

        if (selection == null || selection.isEmpty()) {
            return;
        }

        Object element = selection.getFirstElement();
        owner.runDeferred(() -> {
            // Elements with children are cast to DocumentNode. Collapsing closes every level below
            // and tells the owner. Expanding opens one level and asks the owner to load the
            // children.
            if (((ITreeContentProvider) owner.treeViewer.getContentProvider()).hasChildren(element)) {
                if (owner.treeViewer.getExpandedState(element)) {
                    owner.treeViewer.collapseToLevel(element, TreeViewer.ALL_LEVELS);
                    owner.onNodeCollapsed((DocumentNode) element, false);
                } else {
                    owner.treeViewer.expandToLevel(element, 1);
                    owner.loadChildren((DocumentNode) element);
                }
            }

            if (owner.state.needsRefresh()) {
                owner.refreshState();
            }

            // After loadMore, the parent is refreshed so the new rows show; then the row's target
            // node, if any, is selected and revealed.
            if (element instanceof OverflowRow) {
                OverflowRow overflowRow = (OverflowRow) selection.getFirstElement();
                DocumentNode node = overflowRow.getNodeToSelect();
                overflowRow.loadMore();
                owner.treeViewer.refresh(overflowRow.getParent());
                if (node != null) {
                    owner.treeViewer.setSelection(new StructuredSelection(node), true);
                }
            }
        });
    }
}
