/*
 * Writes a value as NumberInt(<toString>); for example, 42 becomes NumberInt(42), so the shell
 * keeps it a 32-bit int.
 */
package t3.utils.bson.shell;

import app.utils.JsonWriterOptions;

class Int32Serializer extends ValueSerializer
{
    @Override
    public void write(Object object, StringBuilder builder, JsonWriterOptions options)
    {
        appendText(builder, "NumberInt(");
        appendText(builder, object.toString());
        appendText(builder, ")");
    }
}
