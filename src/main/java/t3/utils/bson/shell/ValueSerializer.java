package t3.utils.bson.shell;

import app.utils.JsonWriterOptions;

/**
 * Writes one kind of value as shell text; each subclass handles the value classes that the
 * SerializerTree registers it for.
 */
abstract class ValueSerializer
{
    public abstract void write(Object object, StringBuilder builder, JsonWriterOptions options);

    protected void appendText(StringBuilder builder, String text)
    {
        builder.append(text);
    }
}
