/*
 * Holds up to 1000 pairs of an original and a changed BSON document, keyed by document id, and
 * drops the earliest-inserted pair once that limit is passed.
 */
package app.fetch;

import java.util.LinkedHashMap;
import java.util.Map;

import javafx.util.Pair;

import org.bson.Document;

public class DocumentCache extends LinkedHashMap<DocumentKey, Pair<Document, Document>>
{
    /**
     * The original is stored as the pair's key and the changed document as its value. Putting an
     * existing key replaces its pair but keeps its insertion position.
     */
    public void put2(DocumentKey key, Document orig, Document changed)
    {
        this.put(key, new Pair(orig, changed));
    }

    public boolean contains(DocumentKey key)
    {
        return super.containsKey(key);
    }

    /**
     * Callers must check contains first. get returns null for an absent key, so getValue would
     * then throw NullPointerException.
     */
    public Document getCurrent(DocumentKey key)
    {
        return this.get(key).getValue();
    }

    public Document getOriginal(DocumentKey key)
    {
        return this.get(key).getKey();
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<DocumentKey, Pair<Document, Document>> eldest)
    {
        // Runs after each put. With LinkedHashMap's default insertion order, the 1001st distinct
        // key evicts the first-inserted entry.
        return size() > 1000; // how many documents to store in memory
    }

    public static DocumentCache create()
    {
        return new DocumentCache();
    }
}
