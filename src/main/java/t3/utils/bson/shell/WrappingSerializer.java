package t3.utils.bson.shell;

import app.utils.JsonWriterOptions;

/**
 * A serializer that unwraps its value and hands the inner value back to the tree.
 */
class WrappingSerializer extends ValueSerializer
{
    protected final SerializerTree tree;

    WrappingSerializer(SerializerTree tree)
    {
        this.tree = tree;
    }

    @Override
    public void write(Object object, StringBuilder builder, JsonWriterOptions options)
    {
        tree.write(object, builder, options);
    }
}
