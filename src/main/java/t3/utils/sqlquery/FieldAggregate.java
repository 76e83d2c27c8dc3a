package t3.utils.sqlquery;

import java.util.Locale;

import org.bson.Document;

/**
 * SUM, AVG, MIN or MAX of a field over each group, as the $group accumulator of the same name.
 */
class FieldAggregate extends ArchiveSourcePage {
    private final String functionName;

    public FieldAggregate(String functionName, Expression argument) {
        super(argument);
        this.functionName = functionName;
        if (!isIdentifier(argument))
            throw new IllegalArgumentException("argument to " + functionName + " must be an identifier");
    }

    @Override
    public String getFunctionName() {
        return functionName;
    }

    @Override
    public Document toDocument() {
        return new Document("$" + functionName.toLowerCase(Locale.ROOT), "$" + getArgumentPath());
    }

    /**
     * SUM(qty) and AVG(qty) hold the same argument, so the function name tells them apart.
     */
    @Override
    public boolean equals(Object o) {
        return super.equals(o) && functionName.equals(((FieldAggregate)o).functionName);
    }

    @Override
    public int hashCode() {
        return super.hashCode() * 31 + functionName.hashCode();
    }
}
