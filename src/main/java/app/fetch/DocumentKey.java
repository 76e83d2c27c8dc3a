/*
 * Wraps a document id so that ids can act as hash keys. Two keys are equal when their ids are
 * equal by Objects.equals, which includes two null ids.
 */
package app.fetch;

import java.util.Objects;

import org.bson.Document;

import app.utils.document.Collection2;

public class DocumentKey
{
    private final Object id;

    private DocumentKey(Object id)
    {
        this.id = id;
    }

    public static DocumentKey of(Object id)
    {
        return new DocumentKey(id);
    }

    public Object getId()
    {
        return id;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        DocumentKey that = (DocumentKey)o;
        return Objects.equals(id, that.id);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(id);
    }

    /**
     * Uses the value of the change's id node. The result equals a key from fromDocument only when
     * that value equals the document's _id.
     */
    public static DocumentKey fromChange(Collection2 collection)
    {
        return new DocumentKey(collection.getIdNode().getValue());
    }

    public static DocumentKey fromDocument(Document document)
    {
        // A document without an _id field gives a key that wraps null.
        return new DocumentKey(document.get("_id"));
    }

}
