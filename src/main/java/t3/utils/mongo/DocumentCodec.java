package t3.utils.mongo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.Document;
import org.bson.types.BSONTimestamp;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import com.mongodb.DBRef;

import app.utils.document.ArrayField;
import app.utils.document.Collection2;
import app.utils.document.Database;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;

/**
 * Converts between driver documents and the node trees that the document views show: objects
 * become Database nodes, arrays ArrayField nodes and other values leaf nodes of their BSON type.
 */
public class DocumentCodec {

    private DocumentCodec() {
    }

    /**
     * The document as a root node keyed by "_id".
     */
    public static Collection2 fromDocument(Document document) {
        Collection2 root = new Collection2("", "_id");
        for (Map.Entry<String, Object> entry : document.entrySet()) {
            root.appendChild(toNode(entry.getKey(), entry.getValue()));
        }
        return root;
    }

    public static Document toDocument(Database node) {
        Document document = new Document();
        for (DocumentNode child : node.getChildren()) {
            document.append(child.getName(), toValue(child));
        }
        return document;
    }

    public static List<Object> toList(ArrayField node) {
        List<Object> list = new ArrayList<>();
        for (DocumentNode element : node.getElements()) {
            list.add(toValue(element));
        }
        return list;
    }

    private static Object toValue(DocumentNode node) {
        if (node instanceof Database object) return toDocument(object);
        if (node instanceof ArrayField array) return toList(array);
        return node.getValue();
    }

    @SuppressWarnings("unchecked")
    private static DocumentNode toNode(String name, Object value) {
        if (value instanceof Map<?, ?> map) {
            Database object = new Database(name);
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) map).entrySet()) {
                object.appendChild(toNode(entry.getKey(), entry.getValue()));
            }
            return object;
        }

        if (value instanceof List<?> list) {
            ArrayField array = new ArrayField(name);
            for (Object element : list) {
                array.addElement(toNode("", element));
            }
            return array;
        }

        return new DocumentNode(name, typeOf(value), value);
    }

    private static FieldType typeOf(Object value) {
        if (value == null) return FieldType.NULL;
        if (value instanceof String) return FieldType.STRING;
        if (value instanceof Double || value instanceof Float) return FieldType.NUMBER;
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return FieldType.NUMBER_INT;
        if (value instanceof Long) return FieldType.NUMBER_LONG;
        if (value instanceof Decimal128) return FieldType.NUMBER_DECIMAL;
        if (value instanceof Boolean) return FieldType.BOOLEAN;
        if (value instanceof ObjectId) return FieldType.OBJECT_ID;
        if (value instanceof Date) return FieldType.DATE;
        if (value instanceof Pattern || value instanceof BsonRegularExpression) return FieldType.REGEX;
        if (value instanceof CodeWithScope) return FieldType.CODE_WITH_SCOPE;
        if (value instanceof Code) return FieldType.CODE;
        if (value instanceof BSONTimestamp || value instanceof BsonTimestamp) return FieldType.TIMESTAMP;
        if (value instanceof Binary || value instanceof byte[] || value instanceof UUID) return FieldType.BINARY;
        if (value instanceof Symbol) return FieldType.SYMBOL;
        if (value instanceof DBRef) return FieldType.DBREF;
        if (value instanceof MinKey) return FieldType.MIN_KEY;
        if (value instanceof MaxKey) return FieldType.MAX_KEY;
        if (value instanceof BsonUndefined) return FieldType.UNDEFINED;
        return FieldType.UNKNOWN;
    }
}
