/*
 * Writes a Float through FloatFormatter; any other object is written with its toString, so the
 * serializer does not throw on a wrong type.
 */
package t3.utils.bson.shell;

import app.utils.FloatFormatter;
import app.utils.JsonWriterOptions;

class FloatSerializer extends ValueSerializer
{
    @Override
    public void write(Object object, StringBuilder builder, JsonWriterOptions options)
    {
        if(!(object instanceof Float))
        {
            appendText(builder, object.toString());
            return;
        }

        appendText(builder, FloatFormatter.format((Float)object));
    }
}
