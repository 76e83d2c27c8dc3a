/*
 * Writes an ObjectId as ObjectId("<hex>") using its toString; a non-ObjectId object throws
 * ClassCastException.
 */
package t3.utils.bson.shell;

import org.bson.types.ObjectId;

import app.utils.JsonWriterOptions;

public class ObjectIdSerializer extends ValueSerializer
{
    @Override
    public void write(Object object, StringBuilder builder, JsonWriterOptions options)
    {
        ObjectId id = (ObjectId)object;

        appendText(builder, "ObjectId(\"");
        appendText(builder, id.toString());
        appendText(builder, "\")");
    }
}
