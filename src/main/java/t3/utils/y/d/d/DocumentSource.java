package t3.utils.y.d.d;

import java.util.Iterator;
import java.util.List;

import org.bson.Document;

import app.utils.document.Collection2;
import t3.utils.importexport.source.CollectionSource;
import t3.utils.mongo.DocumentCodec;

/**
 * Documents already held in memory (such as a view's selection), given to an export as its
 * source.
 */
public class DocumentSource extends CollectionSource {

    private final List<Document> documents;

    private String displayName;

    public DocumentSource(List<Document> documents) {
        this.documents = documents;
    }

    /** Names the source as task titles and logs show it. */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    @Override
    public void open() {
        // The documents are in memory, so there is nothing to open.
    }

    @Override
    public Iterator<Collection2> records() {
        Iterator<Document> iterator = documents.iterator();
        return new Iterator<Collection2>() {
            @Override
            public boolean hasNext() {
                return iterator.hasNext();
            }

            @Override
            public Collection2 next() {
                return DocumentCodec.fromDocument(iterator.next());
            }
        };
    }

    @Override
    public long count() {
        return documents.size();
    }

    @Override
    public void close() {
        // Nothing was opened.
    }

    @Override
    public String getDisplayString() {
        return displayName != null ? displayName : documents.size() + " documents";
    }
}
