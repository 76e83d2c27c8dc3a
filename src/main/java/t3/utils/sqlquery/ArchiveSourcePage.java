package t3.utils.sqlquery;

import org.bson.Document;

/**
 * An SQL aggregate function call such as STDEV(price); subclasses name the function and give its
 * $group accumulator.
 */
public abstract class ArchiveSourcePage extends Expression {

    protected ArchiveSourcePage(Expression argument) {
        super(argument);
    }

    public abstract String getFunctionName();

    /**
     * The accumulator document for the $group stage.
     */
    public abstract Document toDocument();

    public Expression getArgument() {
        return (Expression)getValue();
    }

    public String getArgumentPath() {
        Expression argument = getArgument();
        if (!isIdentifier(argument))
            throw new IllegalStateException("argument to " + getFunctionName() + " is not a field: " + argument);
        return ((Identifier)argument).getPath();
    }

    @Override
    public void accept(BaseNode node) {
        node.visitAggregate(this);
    }

    @Override
    public String toString() {
        return getFunctionName() + "(" + getArgument() + ")";
    }
}
