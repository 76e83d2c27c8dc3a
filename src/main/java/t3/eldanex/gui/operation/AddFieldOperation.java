/*
 * Adds one field to a document, either a new empty field of a chosen type or a field modelled on
 * an existing node found by path. apply resolves the parent from parentPath, and buildField makes
 * the child: under an object parent it is added by name unless that name is already taken, and
 * under an array parent it is appended under its index. A source path is resolved from the root
 * document, or, once UnwindOperation has called setSourceDocument, from that unwound value. toMap
 * and fromMap carry the settings, including the fromUnwind flag.
 */
package t3.eldanex.gui.operation;

import java.util.Map;

import app.utils.document.ArrayField;
import app.utils.document.Collection2;
import app.utils.document.Database;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.eldanex.gui.reschema.CollectionKey;
import t3.eldanex.gui.reschema.ErrorLog;

public class AddFieldOperation extends Operation {
    /**
     * Name of the new field; for array parents it is not used and the element index is used
     * instead.
     */
    String name;
    /**
     * Path of the object or array that receives the field; an empty string means the document
     * being transformed itself.
     */
    String parentPath;
    FieldType fieldType;
    /**
     * When non-null, the field is modelled on the node at this path and fieldType is null; when
     * null, fieldType decides the kind of node.
     */
    String sourcePath;

    /**
     * Base for resolving sourcePath instead of the root; UnwindOperation sets it per unwound
     * value, and duplicate does not carry it over.
     */
    DocumentNode sourceDocument = null;
    boolean fromUnwind = false;

    public AddFieldOperation(CollectionKey targetCollection, String name, String parentPath, FieldType fieldType) { //a new field is being added, so with its type set
        super(OperationType.ADD, targetCollection);
        this.name = name;
        this.parentPath = parentPath;
        this.fieldType = fieldType;
        this.sourcePath = null;
    }

    public AddFieldOperation(CollectionKey targetCollection, String name, String parentPath, String sourcePath) { //a field is being added from an existing field somewhere else, so just a source path is passed
        super(OperationType.ADD, targetCollection);
        this.name = name;
        this.parentPath = parentPath;
        this.fieldType = null;
        this.sourcePath = sourcePath;
    }

    /**
     * Takes both fieldType and sourcePath so that duplicate and fromMap can restore whichever one
     * was set.
     */
    private AddFieldOperation(CollectionKey targetCollection, String name, String parentPath, FieldType fieldType, String sourcePath) {
        super(OperationType.ADD, targetCollection);
        this.name = name;
        this.parentPath = parentPath;
        this.fieldType = fieldType;
        this.sourcePath = sourcePath;
    }

    public AddFieldOperation duplicate() {
        var copy = new AddFieldOperation(getTargetCollection(), name, parentPath, fieldType, sourcePath);
        copy.setFromUnwind(fromUnwind);
        return copy;
    }

    @Override
    public String getDescription() {
        // This form reads fieldType, so it relies on a type being set whenever sourcePath is null.
        if (sourcePath == null) return "Added new field " + name + " (" + fieldType.getDescription() + ") to " + (parentPath.isEmpty() ? getTargetCollection().getDisplayText() : parentPath);
        return "Added field " + name + " (" + sourcePath + ") to " + (parentPath.isEmpty() ? getTargetCollection().getDisplayText() : parentPath);
    }

    public void setParentPath(String newPath) {
        parentPath = newPath;
    }

    public void setSourcePath(String newPath) {
        sourcePath = newPath;
    }

    public void setSourceDocument(DocumentNode sourceDocument) {
        this.sourceDocument = sourceDocument;
    }

    public boolean isFromUnwind() {
        return fromUnwind;
    }

    public void setFromUnwind(boolean fromUnwind) {
        this.fromUnwind = fromUnwind;
    }

    private DocumentNode buildField(Collection2 root, String name, ErrorLog errorLog) {
        DocumentNode child;

        if (sourcePath == null) {
            if (fieldType.equals(FieldType.OBJECT)) {
                child = new Database(name);
            } else if (fieldType.equals(FieldType.ARRAY)) {
                child = new ArrayField(name);
            } else {
                child = new DocumentNode(name, fieldType);}
        } else {
            DocumentNode toCopy;
            // Without a source document the path is resolved from the root; with one, an empty
            // sourcePath means the source document itself.
            if (sourceDocument == null) {
                toCopy = root.getByPath(sourcePath);
            } else {
                if (sourcePath.isEmpty()) {
                    toCopy = sourceDocument;
                } else {
                    toCopy = sourceDocument.getByPath(sourcePath);
                }
            }

            // Objects and arrays are recreated empty under the new name, so their children are not
            // copied; any other node is copied with its value and renamed.
            if (toCopy != null) {
                if (toCopy instanceof Database) {
                    child = new Database(name);
                } else if (toCopy instanceof ArrayField) {
                    child = new ArrayField(name);
                } else {
                    child = toCopy.copy();
                    child.setName(name);
                }
            } else {
                // The log names the root's _id value so the failing document can be found; null is
                // returned and the caller adds nothing.
                DocumentNode id = root.getByPath("_id");
                errorLog.log("Failed to find source field " + sourcePath + " in document with id: " + (id == null ? "_id not found" : id.getValue()));
                return null;
            }
        }
        return child;
    }

    @Override
    public OperationOutput apply(Collection2 c, Collection2 root, ErrorLog errorLog) {
        OperationOutput output = new OperationOutput();

        var field = parentPath.isEmpty() ? c : c.getByPath(parentPath);
        // If the object already has a child with this name it is left unchanged, so applying the
        // operation twice adds the field once.
        if (field instanceof Database && ((Database) field).getChild(name) == null) {
            var child = buildField(root, name, errorLog);
            if (child != null) ((Database) field).addChild(child);
        }
        if (field instanceof  ArrayField) {
            // Array elements are named by position: with 3 elements present the new one is named
            // "3".
            var child = buildField(root, Integer.toString(field.getChildCount()), errorLog);
            if (child != null) ((ArrayField) field).addElement(child);
        }

        // The document is output even when the parent path resolves to nothing or to a plain
        // value, in which case nothing was added.
        output.addOutput(getTargetCollection(), c);
        return output;
    }

    @Override
    public Map toMap() {
        var map = super.toMap();
        map.put("name", name);
        map.put("parentPath", parentPath);
        map.put("fieldType", fieldType == null ? null : fieldType.name());
        map.put("sourcePath", sourcePath);
        map.put("fromUnwind", fromUnwind);
        return map;
    }

    public static AddFieldOperation fromMap(CollectionKey targetCollection, Map map) {
        var name = (String) map.get("name");
        var parentPath = (String) map.get("parentPath");
        var fieldTypeName = (String) map.get("fieldType");
        // valueOf throws IllegalArgumentException for a name that is not a FieldType constant.
        var type = fieldTypeName == null ? null : FieldType.valueOf(fieldTypeName);
        var sourcePath = (String) map.get("sourcePath");
        var operation = new AddFieldOperation(targetCollection, name, parentPath, type, sourcePath);
        // A missing or non-Boolean fromUnwind entry reads as false.
        operation.setFromUnwind(Boolean.TRUE.equals(map.get("fromUnwind")));
        return operation;
    }

    @Override
    public String toString() {
        return super.toString() + name + " " + parentPath + " " + fieldType;
    }

    @Override
    public Operation copy() {
        return duplicate();
    }
}
