/*
 * Writes an ObjectId in the extended-JSON form { "$oid" : "<hex>" }; a non-ObjectId object throws
 * ClassCastException.
 */
package t3.utils.bson.shell;

import org.bson.types.ObjectId;

import app.utils.JsonWriterOptions;

class OidSerializer extends ValueSerializer
{
    @Override
    public void write(Object object, StringBuilder builder, JsonWriterOptions options)
    {
        ObjectId id = (ObjectId)object;

        appendText(builder, "{ \"$oid\" : \"");
        appendText(builder, id.toString());
        appendText(builder, "\" }");
    }
}
