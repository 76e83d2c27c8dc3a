package t3.documents;

import com.google.common.base.Strings;

import app.utils.document.Collection2;

/**
 * Prepares documents read from an import source for display: a document that does not know its
 * key field yet is keyed by its _id field.
 */
public final class DocumentPreparer {

    private DocumentPreparer() {
    }

    public static void prepare(Collection2 document) {
        if (Strings.isNullOrEmpty(document.getIdFieldName())) {
            document.setKey("_id");
        }
    }
}
