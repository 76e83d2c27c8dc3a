/*
 * Writes any value in the extended-JSON form { "$numberDecimal" : "<toString>" }, with its text
 * quoted.
 */
package t3.utils.bson.shell;

import app.utils.JsonWriterOptions;

class NumberDecimalSerializer extends ValueSerializer
{
    @Override
    public void write(Object object, StringBuilder builder, JsonWriterOptions options)
    {
        appendText(builder, "{ \"$numberDecimal\" : \"");
        appendText(builder, object.toString());
        appendText(builder, "\" }");
    }
}
