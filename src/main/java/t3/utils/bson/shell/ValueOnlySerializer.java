package t3.utils.bson.shell;

import app.utils.JsonWriterOptions;
import t3.utils.document.ArchiveSourcePage;

/**
 * Writes only the value of an ArchiveSourcePage, with no field name.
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
        ArchiveSourcePage doc = (ArchiveSourcePage)object;

        // FIELD_VALUE_ONLY replaces whatever options the caller passed, so the cut-off blob mode
        // is not carried through here.
        super.write(doc.getValue(), builder, JsonWriterOptions.FIELD_VALUE_ONLY);
    }
}
