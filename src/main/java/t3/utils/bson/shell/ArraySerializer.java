/*
 * Writes a Collection2 node as a braced, multi-line block. Each child DocumentNode goes back to
 * the shared SerializerTree, which picks the serializer for that child's type and writes it one
 * indent level deeper.
 */
package t3.utils.bson.shell;

import java.util.List;

import app.utils.JsonWriterOptions;
import app.utils.document.Collection2;
import app.utils.document.DocumentNode;

class ArraySerializer extends ContainerSerializer
{
    ArraySerializer(SerializerTree tree)
    {
        super(tree);
    }

    @Override
    public void write(Object object, StringBuilder builder, JsonWriterOptions options)
    {
        Collection2 list = (Collection2)object;

        // Only the blob cut-off mode is passed on to the elements
        if(options != JsonWriterOptions.CUT_OFF_BINARY_BLOBS)
            options = JsonWriterOptions.NONE;

        appendText(builder, "{");
        appendNewline(builder);

        // indentIn must come before the loop and indentOut before the closing indent, so that
        // children sit one level deeper than the braces.
        indentIn();

        int i = 0;
        for (DocumentNode x : (List<DocumentNode>)list.getChildren())
        {
            // If this is not the very first field, comma separate
            if(i > 0)
            {
                appendText(builder, ",");
                appendNewline(builder);
            }

            appendIndent(builder);
            tree.write(x, builder, options);

            i++;
        }

        // For example, two children a and b give four lines: "{", "a,", "b", "}", with a comma
        // after every child except the last.
        appendNewline(builder);
        indentOut();

        appendIndent(builder);
        appendText(builder, "}");
    }
}
