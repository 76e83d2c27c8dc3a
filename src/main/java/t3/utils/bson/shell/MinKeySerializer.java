/*
 * Always writes the constant { "$minKey" : 1 }, ignoring both the object and the options.
 */
package t3.utils.bson.shell;

import app.utils.JsonWriterOptions;

class MinKeySerializer extends ValueSerializer
{
    @Override
    public void write(Object object, StringBuilder builder, JsonWriterOptions options)
    {
        appendText(builder, "{ \"$minKey\" : 1 }");
    }
}
