/*
 * Converts the value of one field to another type and puts the result in the field's place. apply
 * finds the field by path and leaves the document unchanged when the field is absent or already
 * has the target type. Otherwise it converts through JsonFormatter, with objects and arrays first
 * turned into document or list form by DocumentCodec. When a value can't be converted, or
 * conversion yields null, the stored default is used and the problem is logged. A new node then
 * replaces the old one at the same position in its object or array.
 */
package t3.eldanex.gui.operation;

import java.util.Map;

import app.utils.document.ArrayField;
import app.utils.document.Collection2;
import app.utils.document.Database;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.mongo.DocumentCodec;
import t3.utils.json.JsonFormatter;
import t3.eldanex.gui.reschema.CollectionKey;
import t3.eldanex.gui.reschema.ErrorLog;

public class ChangeTypeOperation extends Operation {
    private String fieldPath; //path of the field whose type is changed
    private final FieldType targetType;
    /**
     * Fallback value used whenever conversion fails; ExtractArrayOperation passes its key number
     * here.
     */
    private final Object defaultValue;

    public ChangeTypeOperation(CollectionKey targetCollection, String fieldPath, FieldType targetType, Object defaultValue) {
        super(OperationType.CHANGE_TYPE, targetCollection);
        this.fieldPath = fieldPath;
        this.targetType = targetType;
        this.defaultValue = defaultValue;
    }

    public ChangeTypeOperation duplicate() {
        return new ChangeTypeOperation(getTargetCollection().copy(), fieldPath, targetType, defaultValue);
    }

    @Override
    public String getDescription() {
        return "Changed type of " + fieldPath + " to " + targetType;
    }

    @Override
    public OperationOutput apply(Collection2 c, Collection2 root, ErrorLog errorLog) {
        OperationOutput output = new OperationOutput();
        JsonFormatter dc = new JsonFormatter();

        DocumentNode field = c.getByPath(fieldPath);
        if (field != null) {
            FieldType startingType = field.getType();
            // Same type: the document is output as it is, with no new node.
            if (targetType.equals(startingType)) {
                output.addOutput(getTargetCollection(), c);
                return output;
            }

            Object newValue;
            if (!JsonFormatter.isConvertible(startingType)) { //starting type cannot be converted
                errorLog.log(root.getIdentifier() + ": field " + field.getPath() + " is of type " + startingType.getDescription() + " and could not be converted. Using fallback value.");
                newValue = defaultValue;
            } else {
                var obj = field.getValue();
                // Containers go to the converter in list or document form rather than as nodes.
                if (startingType == FieldType.ARRAY) obj = DocumentCodec.toList((ArrayField) field);
                else if (startingType == FieldType.OBJECT) obj = DocumentCodec.toDocument((Database) field);

                newValue = dc.convert(startingType, obj, targetType);
                // A null result counts as failure, so a conversion that yields null also falls
                // back to defaultValue.
                if (newValue == null) {
                    errorLog.log(root.getIdentifier() + ": field " + field.getPath() + " is of type " + startingType.getDescription() + " and could not be converted. Using fallback value.");
                    newValue = defaultValue;
                }
            }

            //create failsafe document nodes for object and array
            DocumentNode parsed;
            // Object and array targets become empty nodes, so the converted value is not kept for
            // them.
            if (targetType.equals(FieldType.OBJECT)) parsed = new Database(field.getName());
            else if (targetType.equals(FieldType.ARRAY)) parsed = new ArrayField(field.getName());
            else parsed = new DocumentNode(field.getName(), targetType, newValue);

            //replace node while inserting new value
            if (field.getParent() instanceof Database) {
                Database c1 = (Database) field.getParent();
                // The index is read before removal so the new node goes back into the same slot; a
                // field that was third among its siblings stays third.
                int index = field.getParent().getChildren().indexOf(field);
                c1.removeChild(field);
                c1.insertChild(index, parsed);
            } else if (field.getParent() instanceof ArrayField) {
                ((ArrayField) field.getParent()).replaceElement(field, parsed);
            }
        }
        // When the path finds no field, c is still output unchanged.
        output.addOutput(getTargetCollection(), c);
        return output;
    }

    public void setFieldPath(String path) {
        this.fieldPath = path;
    }

    @Override
    public Map toMap() {
        var map = super.toMap();
        map.put("fieldPath", fieldPath);
        map.put("targetType", targetType.toString());
        // The default is stored as it is, so it has to be a value the map's serializer can hold.
        map.put("defaultValue", defaultValue);
        return map;
    }

    public static ChangeTypeOperation fromMap(CollectionKey targetCollection, Map map) {
        var fieldPath = (String) map.get("fieldPath");
        var fieldType = FieldType.valueOf((String) map.get("targetType"));
        var defaultValue = map.get("defaultValue");
        return new ChangeTypeOperation(targetCollection, fieldPath, fieldType, defaultValue);
    }

    @Override
    public String toString() {
        return super.toString() + fieldPath + " " + targetType + " " + defaultValue;
    }

    @Override
    public Operation copy() {
        return duplicate();
    }
}
