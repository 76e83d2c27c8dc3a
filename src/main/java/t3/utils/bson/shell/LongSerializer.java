/*
 * Writes a value as Long("<toString>") with the digits quoted; for example, 42 becomes Long("42").
 */
package t3.utils.bson.shell;

import app.utils.JsonWriterOptions;

class LongSerializer extends ValueSerializer
{
    @Override
    public void write(Object object, StringBuilder builder, JsonWriterOptions options)
    {
        appendText(builder, "Long(\"");
        appendText(builder, object.toString());
        appendText(builder, "\")");
    }
}
