package app.utils;

import java.util.ArrayList;
import java.util.List;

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
        List<String> names = new ArrayList<>();
        for (Object child : document.getChildren())
            names.add(((DocumentNode) child).getName());
        return names;
    }
}
