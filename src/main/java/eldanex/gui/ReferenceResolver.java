package eldanex.gui;

import org.bson.Document;

import com.mongodb.DBRef;

import app.utils.Triple;
import app.utils.document.DocumentNode;

/**
 * Reads the target of a DBRef field of a document: the referenced id, its database (null for a
 * reference relative to the current database) and its collection.
 */
public class ReferenceResolver {

    public Triple<Object, String, String> resolve(DocumentNode node) {
        Object value = node.getValue();
        if (value instanceof DBRef ref) {
            return new Triple<>(ref.getId(), ref.getDatabaseName(), ref.getCollectionName());
        }
        if (value instanceof Document doc) {
            return new Triple<>(doc.get("$id"), doc.getString("$db"), doc.getString("$ref"));
        }
        return new Triple<>(null, null, null);
    }
}
