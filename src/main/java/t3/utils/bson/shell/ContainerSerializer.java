package t3.utils.bson.shell;

/**
 * A serializer for values that hold other values: children are written back through the tree, and
 * the indent level is kept in the tree's state so that nested containers line up.
 */
abstract class ContainerSerializer extends ValueSerializer
{
    protected final SerializerTree tree;

    ContainerSerializer(SerializerTree tree)
    {
        this.tree = tree;
    }

    protected void appendNewline(StringBuilder builder)
    {
        builder.append('\n');
    }

    protected void appendIndent(StringBuilder builder)
    {
        builder.append(tree.getState().getIndent());
    }

    protected void indentIn()
    {
        tree.getState().indentIn();
    }

    protected void indentOut()
    {
        tree.getState().indentOut();
    }
}
