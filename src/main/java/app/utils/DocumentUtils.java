package app.utils;

import java.util.List;
import java.util.stream.Collectors;

import app.utils.document.Collection2;
import app.utils.document.DocumentNode;

/**
 * Helpers for documents in the results views.
 */
public class DocumentUtils {

    /**
     * The names of the document's top-level fields, in document order.
     */
    public static List<String> getFieldNames(Collection2 document) {
        return document.getChildren().stream().map(DocumentNode::getName).collect(Collectors.toList());
    }
}
