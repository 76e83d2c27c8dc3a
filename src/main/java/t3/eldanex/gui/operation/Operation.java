/*
 * Base type for document transformations: each subclass rewrites a document in apply and returns
 * the documents it produced, grouped by target collection. toMap writes the type and the target
 * collection, subclasses add their own keys, and deserialize reads the type back to choose a
 * subclass's fromMap. Subclasses that hold counters clear them through reset.
 */
package t3.eldanex.gui.operation;

import java.util.HashMap;
import java.util.Map;

import app.utils.document.Collection2;
import t3.eldanex.gui.reschema.CollectionKey;
import t3.eldanex.gui.reschema.ErrorLog;

public abstract class Operation {
    private OperationType type;
    private CollectionKey targetCollection;

    public Operation(OperationType type, CollectionKey targetCollection) {
        this.type = type;
        this.targetCollection = targetCollection;
    }

    public OperationType getType() {
        return type;
    }

    public CollectionKey getTargetCollection() {
        return targetCollection;
    }

    public abstract String getDescription();

    public OperationOutput applyQuietly(Collection2 c, Collection2 root) {
        // Messages sent to this log are discarded.
        return apply(c, root, (String e) -> {});
    }

    public abstract OperationOutput apply(Collection2 c, Collection2 root, ErrorLog errorLog);

    /**
     * Does nothing by default; operations that hold counters override it to restart them.
     */
    public void reset() { }

    public Map toMap() {
        Map output = new HashMap();
        output.put("type", type.toString());
        output.put("targetCollectionInfo", targetCollection.toMap());
        return output;
    }

    public static Operation deserialize(Map map) {
        var targetCollectionInfo = CollectionKey.fromMap((Map) map.get("targetCollectionInfo"));
        // A type name that is not an OperationType constant makes valueOf throw before the switch
        // is reached.
        var type = OperationType.valueOf((String) map.get("type"));
        switch (type) {
            case ADD: return AddFieldOperation.fromMap(targetCollectionInfo, map);
            case CHANGE_TYPE: return ChangeTypeOperation.fromMap(targetCollectionInfo, map);
            case EXTRACT_ARRAY: return ExtractArrayOperation.fromMap(targetCollectionInfo, map);
            case INSERT_RELATIONSHIP: return InsertRelationshipOperation.fromMap(targetCollectionInfo, map);
        }
        // Types without a case here, such as UNWIND, give null.
        return null;
    }

    public abstract Operation copy();

    public boolean isRelational() {
        return false;
    }

    public CollectionKey getRelatedCollection() {
        return null;
    }

    @Override
    public String toString() {
        return targetCollection.getDisplayText() + " - " + type + ": ";
    }
}
