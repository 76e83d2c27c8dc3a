/*
 * STDEV aggregate over a single field, translated to MongoDB's sample standard deviation: a field
 * path p gives {$stdDevSamp: "$p"}. Non-identifier arguments are rejected after the superclass is
 * constructed.
 */
package t3.utils.sqlquery;

import org.bson.Document;

class StdDevAggregate extends ArchiveSourcePage {

    public StdDevAggregate(Expression argument) {
        super(argument);
        if (!isIdentifier(argument))
            throw new IllegalArgumentException("argument to STDEV must be an identifier");
    }

    @Override
    public String getFunctionName() {
        return "STDEV";
    }

    @Override
    public Document toDocument() {
        return new Document("$stdDevSamp", "$" + getArgumentPath());
    }
}
