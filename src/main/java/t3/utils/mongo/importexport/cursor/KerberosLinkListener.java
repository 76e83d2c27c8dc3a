package t3.utils.mongo.importexport.cursor;

import java.util.Iterator;
import java.util.List;

import app.utils.document.ArrayDocument;
import app.utils.document.Collection2;

/**
 * A cursor over documents already held in memory, such as the elements of an array field that is
 * exported or scanned like a collection.
 */
public class KerberosLinkListener implements DocumentCursor {

    private final List<ArrayDocument> documents;

    private final String typeName;

    private Iterator<ArrayDocument> iterator;

    public KerberosLinkListener(List<ArrayDocument> documents, String typeName) {
        this.documents = documents;
        this.typeName = typeName;
    }

    @Override
    public void open() {
        iterator = documents.iterator();
    }

    @Override
    public PreferenceContentProvider iterator() {
        if (iterator == null) open();
        return new PreferenceContentProvider() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public Collection2 next() {
                return iterator.next();
            }
        };
    }

    @Override
    public void close() {
        iterator = null;
    }

    @Override
    public String toString() {
        return typeName;
    }
}
