package t3.utils.sqlquery;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bson.Document;

/**
 * Turns the expression of one clause of a SqlQuery into its MongoDB form: criteria become
 * documents, arrays lists, and each subclass emits the leaves its clause allows.
 */
public abstract class ClauseVisitor extends BaseNode {
    private final SqlQuery query;
    private int depth = 0;
    private Object result;

    protected ClauseVisitor(SqlQuery query) {
        this.query = query;
    }

    protected abstract String getClauseName();

    protected SqlQuery getQuery() {
        return query;
    }

    /**
     * How many criteria or arrays enclose the node being visited; 0 at the top of the clause.
     */
    protected int getDepth() {
        return depth;
    }

    protected Object getResult() {
        return result;
    }

    protected void emit(Object value) {
        this.result = value;
    }

    @Override
    void visitCriteria(QueryCriteria criteria) {
        Document document = new Document();
        depth++;
        try {
            for (Map.Entry<FieldReference, Object> entry : criteria.entrySet()) {
                Expression operand = (Expression)entry.getValue();
                entry.getKey().apply(this, operand);
                String key = (String)result;
                operand.accept(this);
                document.put(key, result);
            }
        } finally {
            depth--;
        }
        emit(document);
    }

    @Override
    void visitArray(StateMap array) {
        List<Object> values = new ArrayList<>();
        depth++;
        try {
            for (Object item : (List)array.getValue()) {
                ((Expression)item).accept(this);
                values.add(result);
            }
        } finally {
            depth--;
        }
        emit(values);
    }

    @Override
    void visitWildcard(WildcardField wildcard) {
        throw new IllegalArgumentException(getClauseName() + " clause may not contain " + wildcard);
    }

    @Override
    void visitAggregate(ArchiveSourcePage aggregate) {
        throw new IllegalArgumentException(getClauseName() + " clause may not contain aggregate " + aggregate);
    }

    @Override
    void visitAggregateKey(ConnectionNode key, Expression operand) {
        throw new IllegalArgumentException(getClauseName() + " clause may not contain aggregate " + key.getAggregate());
    }

    /**
     * A field used in a clause must be named, and MongoDB field paths may not start with '$'.
     */
    protected void checkIdentifier(Identifier identifier) {
        String path = identifier.getPath();
        if (identifier instanceof WildcardField || path.isEmpty() || path.startsWith("$"))
            throw new IllegalArgumentException("invalid field in " + getClauseName() + " clause: " + identifier);
    }

    /**
     * An aggregate is valid when its argument is a valid field or *.
     */
    protected void checkAggregate(ArchiveSourcePage aggregate) {
        Expression argument = aggregate.getArgument();
        if (argument instanceof Identifier && !(argument instanceof WildcardField))
            checkIdentifier((Identifier)argument);
    }
}
