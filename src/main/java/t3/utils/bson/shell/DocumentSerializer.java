/*
 * Writes a Database node as a braced, multi-line block, optionally preceded by a key, and sends
 * each child back through the shared SerializerTree. The incoming option decides the key:
 * FIELD_WITH_FULL_PATHNAME writes the full path name, FIELD_VALUE_ONLY writes no key, and
 * otherwise the node's own name is written if the node is named or alwaysNamed is set.
 */
package t3.utils.bson.shell;

import java.util.List;

import app.utils.JsonWriterOptions;
import app.utils.document.Database;
import app.utils.document.DocumentNode;

class DocumentSerializer extends ContainerSerializer
{
    /**
     * When true, a name is written even for an unnamed node.
     */
    private boolean alwaysNamed = false;

    DocumentSerializer(SerializerTree tree)
    {
        super(tree);
    }

    DocumentSerializer(SerializerTree tree, boolean alwaysNamed)
    {
        super(tree);
        this.alwaysNamed = alwaysNamed;
    }

    @Override
    public void write(Object object, StringBuilder builder, JsonWriterOptions options)
    {
        Database doc = (Database)object;

        if(JsonWriterOptions.FIELD_WITH_FULL_PATHNAME == options)
        {
            // The path name is written with NONE so that the key itself is not shaped by this
            // option.
            tree.write(doc.getFullPathName(), builder, JsonWriterOptions.NONE);
            appendText(builder, " : ");

            // Once the full pathname has been written, do not propogate this mode any further
            options = JsonWriterOptions.NONE;
        }
        else if(JsonWriterOptions.FIELD_VALUE_ONLY == options)
        {
            // When in "value only" mode, don't write out the pathname of the parent fields either
            options = JsonWriterOptions.NONE;
        }
        else if (!doc.isUnnamed() || alwaysNamed)
        {
            // Only on this branch does the incoming option, such as CUT_OFF_BINARY_BLOBS, also
            // reach the children.
            tree.write(doc.getName(), builder, options);
            appendText(builder, " : ");
        }

        appendText(builder, "{");
        appendNewline(builder);
        indentIn();

        int i = 0;
        for(DocumentNode x : (List<DocumentNode>)doc.getChildren())
        {
            if(i > 0)
            {
                appendText(builder, ",");
                appendNewline(builder);
            }

            appendIndent(builder);
            tree.write(x, builder, options);

            i++;
        }

        indentOut();
        appendNewline(builder);
        appendIndent(builder);

        appendText(builder, "}");
    }
}
