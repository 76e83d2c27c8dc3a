package t3.utils.bson.shell;

import app.utils.JsonWriterOptions;
import app.utils.document.ArrayDocument;

/**
 * Writes only the value of an ArrayDocument, with no field name.
 */
class ValueOnlySerializer extends WrappingSerializer
{
    public ValueOnlySerializer(SerializerTree tree)
    {
        super(tree);
    }

    @Override
    public void write(Object object, StringBuilder builder, JsonWriterOptions options)
    {
        ArrayDocument doc = (ArrayDocument)object;

        // FIELD_VALUE_ONLY replaces whatever options the caller passed, so the cut-off blob mode
        // is not carried through here.
        super.write(doc.getValue(), builder, JsonWriterOptions.FIELD_VALUE_ONLY);
    }
}
