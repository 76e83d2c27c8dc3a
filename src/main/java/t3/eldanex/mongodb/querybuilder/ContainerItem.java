package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.widgets.Composite;

/**
 * Base row item for {@link ProjectionContainer2}.
 */
public class ContainerItem extends Composite
{
    public ContainerItem(Composite parent, int style, ProjectionContainer2 projectionContainer)
    {
        super(parent, style);
        this.container = projectionContainer;
    }

    void refreshItem()
    { }

    /**
     * These defaults make a plain item empty and excluded, so it is left out of every generated
     * expression.
     */
    public boolean isEmpty()
    { return true; }

    public String toExpressionString()
    { return ""; }

    /**
     * Whether this item contributes to the generated projection.
     * Defaults to {@code false}.
     */
    public boolean isIncluded()
    { return false; }

    /** No-op default. */
    public void setIncluded(boolean include)
    { }

    protected ProjectionContainer2 container;
}
