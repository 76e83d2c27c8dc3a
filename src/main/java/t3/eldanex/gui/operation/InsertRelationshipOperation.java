/*
 * Adds an integer key field to each document so that it can be linked to another collection. apply
 * appends a field named fieldName holding incrementalValue. In automatic mode the counter moves on
 * after every document; otherwise it moves only when incrementCounter is called, as
 * UnwindOperation does once per source document. reset returns the counter to 0.
 */
package t3.eldanex.gui.operation;

import java.util.Map;

import app.utils.document.Collection2;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.eldanex.gui.reschema.CollectionKey;
import t3.eldanex.gui.reschema.ErrorLog;

public class InsertRelationshipOperation extends Operation {

    private String fieldName; //field to insert keys in
    private final CollectionKey relatedCollection; //the destination collection to project relationships into
    private int incrementalValue = 0; //the incremental id value to insert in the field
    private boolean automaticIncremental; //if true, will automatically increase the incremental value as documents are inserted

    public InsertRelationshipOperation(String fieldName, CollectionKey targetCollection, CollectionKey relatedCollection) {
        this(fieldName, targetCollection, relatedCollection, true);
    }

    public InsertRelationshipOperation(String fieldName, CollectionKey targetCollection, CollectionKey relatedCollection, boolean automaticIncremental) {
        super(OperationType.INSERT_RELATIONSHIP, targetCollection);
        this.fieldName = fieldName;
        this.relatedCollection = relatedCollection;
        this.automaticIncremental = automaticIncremental;
    }

    public InsertRelationshipOperation duplicate() {
        // The copy starts its counter at 0, not at this operation's current value.
        return new InsertRelationshipOperation(fieldName, getTargetCollection().copy(), relatedCollection.copy(), automaticIncremental);
    }

    @Override
    public OperationOutput apply(Collection2 c, Collection2 root, ErrorLog errorLog) {
        OperationOutput output = new OperationOutput();
        DocumentNode toInsert = new DocumentNode(fieldName, FieldType.NUMBER_INT);
        // In automatic mode three documents receive 0, 1 and 2; a reset before another run starts
        // again at 0.
        toInsert.setValue(incrementalValue);
        if (automaticIncremental) {
            incrementCounter();
        }
        c.addChild(toInsert);

        output.addOutput(getTargetCollection(), c);
        return output;
    }

    @Override
    public String getDescription() {
        return "Related " + getTargetCollection().getDisplayText() + " with " + relatedCollection.getDisplayText();
    }

    @Override
    public Map toMap() {
        var map = super.toMap();
        map.put("fieldName", fieldName);
        map.put("relatedCollectionInfo", relatedCollection.toMap());
        map.put("automaticIncremental", automaticIncremental);
        return map;
    }

    public static InsertRelationshipOperation fromMap(CollectionKey targetCollection, Map map) {
        var fieldName = (String) map.get("fieldName");
        var relatedCollectionInfo = CollectionKey.fromMap((Map) map.get("relatedCollectionInfo"));
        // A missing entry is unboxed from null when passed to the constructor and throws
        // NullPointerException.
        var automaticIncremental = (Boolean) map.get("automaticIncremental");
        return new InsertRelationshipOperation(fieldName, targetCollection, relatedCollectionInfo, automaticIncremental);
    }

    @Override
    public void reset() {
        incrementalValue = 0;
    }

    /**
     * Called by UnwindOperation when automatic mode is off, so that all values unwound from one
     * document share one key.
     */
    public void incrementCounter() {
        incrementalValue++;
    }

    public boolean isAutomaticIncremental() {
        return automaticIncremental;
    }

    @Override
    public boolean isRelational() {
        return true;
    }

    @Override
    public CollectionKey getRelatedCollection() {
        return relatedCollection;
    }

    @Override
    public String toString() {
        return super.toString() + relatedCollection.getDisplayText();
    }

    @Override
    public Operation copy() {
        return duplicate();
    }
}
