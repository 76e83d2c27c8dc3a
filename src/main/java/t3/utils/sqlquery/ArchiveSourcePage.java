package t3.utils.sqlquery;

import java.util.Locale;

import org.bson.Document;

/**
 * An SQL aggregate function call such as STDEV(price); subclasses name the function and give its
 * $group accumulator.
 */
public abstract class ArchiveSourcePage extends Expression {

    protected ArchiveSourcePage(Expression argument) {
        super(argument);
    }

    /**
     * The aggregate that the function of this name (any case) makes of its argument, or null when
     * no aggregate has that name.
     */
    public static ArchiveSourcePage of(String functionName, Expression argument) {
        switch (functionName.toUpperCase(Locale.ROOT)) {
        case "COUNT":
            return new CountAggregate(argument);
        case "SUM":
        case "AVG":
        case "MIN":
        case "MAX":
            return new FieldAggregate(functionName.toUpperCase(Locale.ROOT), argument);
        case "STDEV":
            return new StdDevAggregate(argument);
        default:
            return null;
        }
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
