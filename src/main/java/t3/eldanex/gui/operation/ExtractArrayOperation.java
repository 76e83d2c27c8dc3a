/*
 * Moves a field's contents into separate documents of a foreign collection and links them back by
 * integer keys. For an array, each element is copied into its own new document as
 * "extractedValue", next to a key field holding nextFieldIndex; with foreignKeyInParent the
 * element itself is turned into that key, otherwise the array is removed and one key field takes
 * its place. A field that is not an array is extracted as a single document in the same way.
 * nextFieldIndex keeps counting across calls to apply until reset, so keys stay distinct across
 * all documents processed in one run.
 */
package t3.eldanex.gui.operation;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.utils.document.ArrayField;
import app.utils.document.Collection2;
import app.utils.document.Database;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.eldanex.gui.reschema.CollectionKey;
import t3.eldanex.gui.reschema.ErrorLog;

public class ExtractArrayOperation extends Operation {
    private final CollectionKey foreignCollection;
    private final String field;
    /**
     * When true, each array element is turned into its key in place; when false, the whole array
     * is replaced by a single key field.
     */
    private final boolean foreignKeyInParent;
    /**
     * Next key number; each foreign document and the key in the parent read the same value so they
     * match.
     */
    private int nextFieldIndex = 0;
    /**
     * Suffix tried next when a key name is already taken.
     */
    private int suffixCounter = 1;

    public ExtractArrayOperation(CollectionKey targetCollection, CollectionKey foreignCollection, String field, boolean foreignKeyInParent) {
        super(OperationType.EXTRACT_ARRAY, targetCollection);
        this.foreignCollection = foreignCollection;
        this.field = field;
        this.foreignKeyInParent = foreignKeyInParent;
    }

    public ExtractArrayOperation duplicate() {
        return new ExtractArrayOperation(getTargetCollection().copy(), foreignCollection.copy(), field, foreignKeyInParent);
    }

    @Override
    public String getDescription() {
        return "Extracted " + field + " to " + foreignCollection.getDisplayText();
    }

    public String getField() {
        return field;
    }

    @Override
    public OperationOutput apply(Collection2 c, Collection2 root, ErrorLog errorLog) {
        OperationOutput output = new OperationOutput();
        var target = c.getByPath(field);
        if (target instanceof ArrayField) {
            var array = (ArrayField) target;
            for (DocumentNode doc : array.getChildren()) {
                //handle each field in array by themselves
                Collection2 col = new Collection2();

                var copy = doc.copy();
                // The copy is attached to the new document so that paths resolve within it.
                copy.setRoot(col);
                copy.setName("extractedValue");
                col.addChild(copy);

                //insert the foreign key to link back
                var keyName = makeUniqueKeyName(target.getName(), col.getChildren().stream().map(DocumentNode::getName).collect(Collectors.toList()));
                var index = new DocumentNode(keyName, FieldType.NUMBER_INT);
                index.setValue(nextFieldIndex);
                col.addChild(index);

                if (foreignKeyInParent) {
                    // The element is replaced by an integer node; the key is also passed as the
                    // fallback value, so elements that can't be converted still end up holding the
                    // key.
                    new ChangeTypeOperation(getTargetCollection(), doc.getPath(), FieldType.NUMBER_INT, nextFieldIndex)
                            .applyQuietly(c, root);
                    doc.setValue(nextFieldIndex);
                    // The counter moves per element only in this mode, so elements get keys 0, 1,
                    // 2 and so on.
                    nextFieldIndex++;
                }

                output.addOutput(foreignCollection, col);
            }

            //if not appending key to parent, then we need to remove the array
            if (!foreignKeyInParent) {
                // The parent is cast to Database, so the array must sit inside an object.
                var db = (Database) array.getParent();
                db.removeChild(array);

                var keyName = makeUniqueKeyName(target.getName(), c.getChildren().stream().map(DocumentNode::getName).collect(Collectors.toList()));
                var index = new DocumentNode(keyName, FieldType.NUMBER_INT);
                index.setValue(nextFieldIndex);
                db.addChild(index);
                nextFieldIndex++;
            }

            output.addOutput(getTargetCollection(), c);
        } else {
            // A field that is not an array becomes one foreign document, linked by one key in its
            // parent.
            Collection2 col = new Collection2();
            var copy = target.copy();
            copy.setRoot(col);
            copy.setName("extractedValue");
            col.addChild(copy);

            var keyName = makeUniqueKeyName(target.getName(), col.getChildren().stream().map(DocumentNode::getName).collect(Collectors.toList()));

            //insert the foreign key to link back
            var index = new DocumentNode(keyName, FieldType.NUMBER_INT);
            index.setValue(nextFieldIndex);
            col.addChild(index);

            output.addOutput(foreignCollection, col);

            //add relationship with field
            var db = (Database) target.getParent();
            db.removeChild(target);

            keyName = makeUniqueKeyName(target.getName(), c.getChildren().stream().map(DocumentNode::getName).collect(Collectors.toList()));
            index = new DocumentNode(keyName, FieldType.NUMBER_INT);
            index.setValue(nextFieldIndex);
            db.addChild(index);

            output.addOutput(getTargetCollection(), c);
            nextFieldIndex++;
        }
        return output;
    }

    /**
     * Returns "<field>_foreignKey", or that base with a numeric suffix when the plain name is
     * already in the list, trying further suffixes until one is free.
     */
    public String makeUniqueKeyName(String fieldName, List<String> alreadyUsedKeyNames) {
        String baseName = fieldName + "_" + "foreignKey";
        String newKeyName = baseName;
        while (alreadyUsedKeyNames.contains(newKeyName)) {
            newKeyName = baseName + "_" + suffixCounter;
            suffixCounter++;
        }
        // The counter is 0 after every call, so a clash in a later call tries "_0" first.
        suffixCounter = 0;
        return newKeyName;
    }

    @Override
    public void reset() {
        // Restarts keys at 0 for a new run over the documents.
        nextFieldIndex = 0;
        suffixCounter = 1;
    }

    @Override
    public Map toMap() {
        var map = super.toMap();
        map.put("foreignCollection", foreignCollection.toMap());
        map.put("field", field);
        map.put("foreignKeyInParent", foreignKeyInParent);
        return map;
    }

    public static ExtractArrayOperation fromMap(CollectionKey targetCollection, Map map) {
        var targetCollectionInfo = CollectionKey.fromMap((Map) map.get("foreignCollection"));
        var field = (String) map.get("field");
        // A missing entry is unboxed from null when passed to the constructor and throws
        // NullPointerException.
        var foreignKeyInParent = (Boolean) map.get("foreignKeyInParent");
        return new ExtractArrayOperation(targetCollection, targetCollectionInfo, field, foreignKeyInParent);
    }

    @Override
    public boolean isRelational() {
        return true;
    }

    @Override
    public CollectionKey getRelatedCollection() {
        return foreignCollection;
    }

    @Override
    public String toString() {
        return super.toString() + foreignCollection.getDisplayText() + " " + field + " " + foreignKeyInParent;
    }

    @Override
    public Operation copy() {
        return duplicate();
    }
}
