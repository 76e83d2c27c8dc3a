package t3.utils.sqlquery;

import java.util.Arrays;
import java.util.List;

import org.bson.Document;

/**
 * COUNT(*) counts the documents of each group; COUNT(field) those whose field is neither null nor
 * missing.
 */
class CountAggregate extends ArchiveSourcePage {

    public CountAggregate(Expression argument) {
        super(argument);
        if (!isIdentifier(argument))
            throw new IllegalArgumentException("argument to COUNT must be an identifier or *");
    }

    @Override
    public String getFunctionName() {
        return "COUNT";
    }

    @Override
    public Document toDocument() {
        if (getArgument() instanceof WildcardField)
            return new Document("$sum", 1);
        return new Document("$sum", new Document("$cond", List.of(
                new Document("$gt", Arrays.asList("$" + getArgumentPath(), null)), 1, 0)));
    }
}
