package t3.compare;

import java.util.List;

import app.utils.document.ChildrenProvider;
import app.utils.document.ContainerElement;
import app.utils.document.DiffSide;
import app.utils.document.DocumentNode;

/**
 * Compares two versions of a document field by field and marks each top-level field with its
 * diff side (identical, differing, or on one side only), pairing the fields of both versions.
 */
public class DocumentComparator {

    /** When set, numbers of different BSON types (1 and 1.0) count as different. */
    private final boolean strictTypes;

    public DocumentComparator(boolean strictTypes) {
        this.strictTypes = strictTypes;
    }

    /** Marks the fields of both documents and tells whether any of them differ. */
    public boolean findDifferences(ContainerElement source, ContainerElement target) {
        boolean differs = false;
        for (DocumentNode s : source.getChildren()) {
            DocumentNode t = target.getChild(s.getName());
            if (t == null) {
                s.setMatchMode2(DiffSide.SOURCE_ONLY_SOURCE_SIDE);
                differs = true;
                continue;
            }
            s.setOwner(t);
            t.setOwner(s);
            if (nodesEqual(s, t)) {
                s.setMatchMode2(DiffSide.IDENTICAL);
                t.setMatchMode2(DiffSide.IDENTICAL);
            } else {
                s.setMatchMode2(DiffSide.DIFFERING_SOURCE_SIDE);
                t.setMatchMode2(DiffSide.DIFFERING_TARGET_SIDE);
                differs = true;
            }
        }
        for (DocumentNode t : target.getChildren()) {
            if (source.getChild(t.getName()) == null) {
                t.setMatchMode2(DiffSide.TARGET_ONLY_TARGET_SIDE);
                differs = true;
            }
        }
        return differs;
    }

    private boolean nodesEqual(DocumentNode a, DocumentNode b) {
        if (a instanceof ChildrenProvider ca && b instanceof ChildrenProvider cb) {
            if (a.getType() != b.getType()) {
                return false;
            }
            List<DocumentNode> left = ca.getChildren();
            List<DocumentNode> right = cb.getChildren();
            if (left.size() != right.size()) {
                return false;
            }
            for (int i = 0; i < left.size(); i++) {
                if (!left.get(i).getName().equals(right.get(i).getName()) || !nodesEqual(left.get(i), right.get(i))) {
                    return false;
                }
            }
            return true;
        }
        if (!strictTypes && a.getValue() instanceof Number na && b.getValue() instanceof Number nb) {
            return Double.compare(na.doubleValue(), nb.doubleValue()) == 0;
        }
        return a.getType() == b.getType() && a.valueEquals(b);
    }
}
