/*
 * Supplies a JFace tree viewer with the children of databases, collections, arrays and document
 * lists. getChildren takes the raw children from childrenOf and passes them through the optional
 * filter. It cuts them to the limit of an OverflowRow kept as an attribute on the parent, records
 * the last shown node on that row, and appends the row when anything was cut. When showAll is set,
 * databases and modified collections return sorted children. A new showAll or filter value applies
 * from the next getChildren call.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import app.utils.document.ArrayDocument;
import app.utils.document.ArrayField;
import app.utils.document.Collection2;
import app.utils.document.Database;
import app.utils.document.DocumentList;
import app.utils.document.DocumentNode;

public class DocumentTreeContentProvider implements ITreeContentProvider {
    private boolean showAll;
    /**
     * Null means no filtering; only DocumentNode children are tested, and any other child always
     * passes.
     */
    private Predicate filter;

    public DocumentTreeContentProvider() {
        this.showAll = false;
    }

    private Object[] childrenOf(final Object element) {
        if (element instanceof Collection2) {
            final Collection2 col = (Collection2) element;
            // Until isModified returns true, the single "loading..." string stands in for the
            // collection's children.
            if (col.isModified()) {
                if (this.showAll) {
                    return col.getSortedChildren();
                }
                return col.getChildren().toArray();
            }
            else {
                return new String[]{"loading..."};
            }
        }
        else if (element instanceof Database) {
            final Database db = (Database) element;
            if (this.showAll) {
                return db.getSortedChildren();
            }
            return db.getChildren().toArray();
        }
        else if (element instanceof ArrayField) {
            return ((ArrayField) element).getElements().toArray();
        }
        else if (element instanceof DocumentList) {
            return ((DocumentList) element).getDocuments().toArray();
        }
        // Any other element type has no children.
        return new DocumentNode[0];
    }

    @Override
    public Object[] getChildren(final Object element) {
        // Parents that are not DocumentNode instances never get an overflow row or children.
        if (!(element instanceof DocumentNode)) {
            return new Object[0];
        }
        final OverflowRow row = this.overflowRowFor((DocumentNode) element);
        final Object[] children = this.applyFilter(this.childrenOf(element));
        // Only the first children up to the row's limit are shown; the overflow row stands for the rest.
        final List list = Arrays.asList(children).stream().limit(row.getLimit()).collect(Collectors.toList());
        // The last kept element is stored on the row only when it is a DocumentNode, so a kept
        // placeholder string leaves the row unchanged.
        if (!list.isEmpty()) {
            final Object lastElement = list.get(list.size() - 1);
            if (lastElement instanceof DocumentNode) {
                row.setLastVisible((DocumentNode) lastElement);
            }
        }
        // The limit is compared with the filtered count. With 250 filtered children and a limit of
        // 100, 100 are kept and the row becomes item 101. With 80 children nothing is appended.
        if (list.size() < children.length) {
            list.add(row);
        }
        return list.toArray();
    }

    private OverflowRow overflowRowFor(final DocumentNode element) {
        // The row is read from the node's attribute keyed by OverflowRow.class, and the lambda
        // builds one bound to this node when needed.
        return (OverflowRow) element.computeAttribute(OverflowRow.class, () -> new OverflowRow(element));
    }

    @Override
    public Object getParent(final Object element) {
        // An overflow row belongs to the node whose children it cut off.
        if (element instanceof OverflowRow) {
            return ((OverflowRow) element).getParentNode();
        }
        if (element instanceof DocumentNode) {
            final DocumentNode parent = ((DocumentNode) element).getParent();
            // Nodes whose parent is an ArrayDocument report no parent, so the viewer treats them
            // as top-level.
            if (parent instanceof ArrayDocument) {
                return null;
            }
            return parent;
        }
        else {
            return null;
        }
    }

    @Override
    public boolean hasChildren(final Object element) {
        // Checked before DocumentNode so a collection is always expandable, even before its
        // children are known; it then shows the placeholder.
        if (element instanceof Collection2) {
            return true;
        }
        if (element instanceof DocumentNode) {
            return ((DocumentNode) element).hasChildren();
        }
        if (element instanceof DocumentList) {
            return !((DocumentList) element).getDocuments().isEmpty();
        }
        return false;
    }

    @Override
    public Object[] getElements(final Object inputElement) {
        if (inputElement instanceof DocumentList) {
            final DocumentList documents = (DocumentList) inputElement;
            // When the first document is an ArrayDocument, its item template is the only root
            // element and the list's other documents are not shown.
            if (documents.size() > 0 && documents.getDocument(0) instanceof ArrayDocument) {
                return new Object[]{((ArrayDocument) documents.getDocument(0)).getItemTemplate()};
            }
            return documents.getDocuments().toArray();
        }
        else if (inputElement instanceof ArrayList) {
            return ((ArrayList) inputElement).toArray();
        }
        else if (inputElement instanceof Collection2[]) {
            return (Object[]) inputElement;
        }
        else if (inputElement instanceof DocumentNode[]) {
            return (Object[]) inputElement;
        }
        return new Object[0];
    }

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
    }

    public boolean isShowAll() {
        return this.showAll;
    }

    public void setShowAll(final boolean showAll) {
        this.showAll = showAll;
    }

    public void setFilter(final Predicate filter) {
        this.filter = filter;
    }

    /**
     * Returns the given array itself when no filter is set, and otherwise a new array in the
     * original order.
     */
    private Object[] applyFilter(final Object[] children) {
        if (this.filter == null) {
            return children;
        }
        final List list = Arrays.asList(children).stream().filter(element -> {
            boolean accepted = true;
            if (element instanceof DocumentNode) {
                accepted = this.filter.test((DocumentNode) element);
            }
            return accepted;
        }).collect(Collectors.toList());
        return list.toArray();
    }
}
