/*
 * Keeps a set of document keys that serves as an id lookup. Membership depends on DocumentKey's
 * equals and hashCode.
 */
package app.fetch;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class DocumentSet implements Iterable<DocumentKey>
{
    private final Set<DocumentKey> items;

    private DocumentSet(Set<DocumentKey> items)
    {
        this.items = items;
    }

    private DocumentSet()
    {
        this.items = new HashSet<>();
    }

    public void add(DocumentKey key)
    {
        this.items.add(key);
    }

    public boolean remove(DocumentKey key)
    {
        return this.items.remove(key);
    }

    public boolean contains(DocumentKey key)
    {
        return this.items.contains(key);
    }

    public boolean isEmpty()
    {
        return this.items.isEmpty();
    }

    /**
     * Widens the set's int size to long.
     */
    public long size()
    {
        return this.items.size();
    }

    @Override
    public Iterator<DocumentKey> iterator()
    {
        return this.items.iterator();
    }

    /**
     * Wraps the given set directly rather than copying it, so later changes to that set show
     * through here.
     */
    public static DocumentSet of(Set<DocumentKey> items)
    {
        return new DocumentSet(items);
    }

    public static DocumentSet empty()
    {
        // Starts from a fresh HashSet, so an empty set answers false to every contains.
        return new DocumentSet();
    }
}
