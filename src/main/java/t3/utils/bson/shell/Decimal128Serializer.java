/*
 * Writes a Decimal128 by converting it to a double and formatting that double's string with
 * DoubleFormatter, so digits beyond double precision are lost; any other object is written with
 * its toString.
 */
package t3.utils.bson.shell;

import org.bson.types.Decimal128;

import app.utils.JsonWriterOptions;

class Decimal128Serializer extends ValueSerializer
{
    private DoubleFormatter doubleFormatter = new DoubleFormatter();

    public Decimal128Serializer () {};

    @Override
    public void write(Object object, StringBuilder builder, JsonWriterOptions options)
    {
        if(object instanceof Decimal128)
        {
            String representation = String.valueOf(Decimal128.class.cast(object).doubleValue());
            appendText(builder, doubleFormatter.format(representation));
        }
        else
        {
            appendText(builder, object.toString());
        }
    }
}
