/*
 * Builds MongoDB-style filter criteria as ordered maps from field or operator keys to operand
 * expressions. Factory methods turn comparisons, logical terms and operators into criteria.
 * Comparisons are created together with their opposite, so negate can return a prebuilt negation.
 * Field-against-field comparisons become $expr terms over "$"-prefixed field paths. Visitors walk
 * a criterion through accept, and flattenAnd merges an $and into one map when no key repeats.
 */
package t3.utils.sqlquery;

import com.google.common.collect.ImmutableMap;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.math3.util.Pair;

public class QueryCriteria extends Expression implements Negatable {
    /**
     * Holds each comparison operator and its complement in both directions, six entries in all;
     * for example, $lt maps to $gte and $gte maps back to $lt.
     */
    public static final Map OPPOSITES;

    static {
        ImmutableMap.Builder<String, String> map = ImmutableMap.builder();
        Stream.of(new Pair[] { new Pair<>("$eq", "$ne"),
                new Pair<>("$lt", "$gte"), new Pair<>("$lte", "$gt") }).forEach((pair) -> {
                    map.put((String)pair.getKey(), (String)pair.getValue());
                    map.put((String)pair.getValue(), (String)pair.getKey());
                });
        OPPOSITES = map.build();
    }

    public static QueryCriteria forOperator(String operator, Expression value) {
        if ("$and".equals(operator) || "$or".equals(operator))
            return forLogical(operator, value);
        // A $not over a value that reports it can negate itself returns the linked negation; for
        // example, $not of {a: 5} becomes {a: {$ne: 5}}. Any other $not is kept as an ordinary
        // operator key.
        if ("$not".equals(operator) && value instanceof Negatable) {
            Negatable negatable = (Negatable)value;
            if (negatable.canNegate())
                return negatable.negate();
        }
        return new QueryCriteria(FieldReference.ofName(operator), value);
    }

    private static QueryCriteria forLogical(String operator, Expression array) {
        if (!(array instanceof StateMap))
            throw new IllegalArgumentException(operator + " requires array of terms");
        return new LogicalCriteria(operator, (StateMap)array);
    }

    public static QueryCriteria forReference(Expression expr, Expression value) {
        if (!isDataReference(expr)) {
            // String literals get their own message because double-quoted text is read as a
            // string, so an identifier written in double quotes arrives here as a literal.
            if (expr instanceof StringLiteral)
                throw new IllegalArgumentException(
                        String.format("invalid expression: %s\nfor interoperability convenience we are deviating from the SQL standard and use double quotes for strings, please use [ ] and ` ` for identifiers", new Object[] { expr }));
            throw new IllegalArgumentException(String.format("invalid expression: %s\nreference to a data element is required", new Object[] { expr }));
        }
        return new QueryCriteria(toFieldRef(expr), value);
    }

    public static QueryCriteria combine(Collection<QueryCriteria> others) {
        return new QueryCriteria(others);
    }

    @Override
    public String toString() {
        return !((Map)getValue()).isEmpty() ? 
                String.format("{ %s }", new Object[] { 
                        String.join(", ", (Iterable)entrySet().stream()
                                .map(e -> String.format("%s: %s", new Object[] { e.getKey(), e.getValue() }))
                                                .collect(Collectors.toList())) }) : "{}";
    }

    /**
     * Null until linkNegation runs; until then negate returns null.
     */
    private QueryCriteria negation = null;

    /**
     * putAll keeps insertion order, and a later criterion overwrites an earlier value for the same
     * key while that key keeps its first position.
     */
    private QueryCriteria(Collection<QueryCriteria> others) {
        this();
        for (QueryCriteria other : others)
            ((Map)getValue()).putAll((Map)other.getValue());
    }

    private QueryCriteria(FieldReference ref, Object value) {
        this();
        put3(ref, value);
    }

    protected QueryCriteria() {
        super(new LinkedHashMap<>());
    }

    protected void put3(FieldReference ref, Object value) {
        Expression operand;
        // Plain Java values are wrapped with Constant.of, so every stored operand is an
        // Expression.
        if (value instanceof Expression) {
            operand = (Expression)value;
        } else {
            operand = Constant.of(value);
        }
        ((Map)getValue()).put(ref, operand);
    }

    public int size() {
        return ((Map)getValue()).size();
    }

    public boolean isEmpty() {
        return ((Map)getValue()).isEmpty();
    }

    public boolean containsField(FieldReference ref) {
        return ((Map)getValue()).containsKey(ref);
    }

    public void linkNegation(QueryCriteria other) {
        if (other != null) {
            // The link goes both ways, so negating the negation returns this criterion. A null
            // argument leaves any existing link untouched.
            negation = other;
            negation.negation = this;
        }
    }

    @Override
    public final QueryCriteria negate() {
        return negation;
    }

    public static FieldReference toFieldRef(Expression expr) {
        if (!isDataReference(expr))
            throw new IllegalArgumentException("not a data reference: " + expr);
        if (isIdentifier(expr))
            return FieldReference.ofIdentifier((Identifier)expr);
        if (isAggregate(expr))
            return FieldReference.ofAggregate((ArchiveSourcePage)expr);
        // Reached only if isDataReference accepts an expression that is neither an identifier nor
        // an aggregate.
        throw new IllegalArgumentException("isDataReference() became incoherent");
    }

    public static QueryCriteria forComparison(Expression expr, String operator, Expression arg, boolean negated) {
        // Example: (a, "$lt", 5, false) gives {a: {$lt: 5}} linked to {a: {$gte: 5}}. Operators
        // outside OPPOSITES give {a: {op: arg}} with no linked negation.
        if (OPPOSITES.containsKey(operator)) {
            // For $eq without negated, the value sits directly under the field, as {a: 5}, linked
            // to {a: {$ne: 5}}. With negated, both sides are compared through forEquality.
            if ("$eq".equals(operator)) {
                if (negated)
                    return forEquality(expr, arg);
                QueryCriteria obj = forReference(expr, arg);
                obj.linkNegation(forReference(expr, forOperator("$ne", arg)));
                return obj;
            }
            return ComparisonCriteria.create(expr, arg, operator, negated);
        }
        return forReference(expr, forOperator(operator, arg));
    }

    public static Expression prefixField(Expression expr) {
        // Example: identifier a becomes $a, the form aggregation expressions use for field paths;
        // other expressions pass through unchanged.
        if (expr instanceof Identifier)
            return new Identifier("$" + (String)((Identifier)expr).getValue());
        return expr;
    }

    public static QueryCriteria forEquality(Expression left, Expression right) {
        StateMap operands = new StateMap();
        operands.add(prefixField(left));
        operands.add(prefixField(right));
        // Both terms share the same operands list, so the $eq term and its linked $ne term compare
        // the same prefixed pair.
        QueryCriteria obj = forOperator("$expr", forLogical("$eq", operands));
        obj.linkNegation(forOperator("$expr", forLogical("$ne", operands)));
        return obj;
    }

    public static Expression flattenAnd(Expression expr) {
        if (expr instanceof LogicalCriteria) {
            LogicalCriteria logical = (LogicalCriteria)expr;
            if (logical.operator.equals("$and")) {
                // Example: $and of {a: 1} and {b: 2} flattens to {a: 1, b: 2}. $and of {a: {$gt:
                // 1}} and {a: {$lt: 5}} stays as it is, because merging would drop one bound.
                List<QueryCriteria> operands = logical.getOperands();
                Set visited = new HashSet();
                for (QueryCriteria p : operands) {
                    for (FieldReference name : (Set<FieldReference>)((Map)p.getValue()).keySet()) {
                        if (visited.contains(name))
                            return expr;
                        visited.add(name);
                    }
                }
                return combine(operands);
            }
        }
        return expr;
    }

    public Set<FieldReference> keySet() {
        // Both views are backed by the criteria map, so changes made through them alter this
        // criterion.
        return (Set)((Map)getValue()).keySet();
    }

    public Set<Map.Entry<FieldReference, Object>> entrySet() {
        return (Set)((Map)getValue()).entrySet();
    }

    @Override
    public void accept(BaseNode node) {
        node.visitCriteria(this);
    }

    /**
     * Comparisons other than $eq: a field against a value, linked to the opposite comparison, or
     * (when negated is set) an $expr comparison of both sides.
     */
    static class ComparisonCriteria {
        static QueryCriteria create(Expression expr, Expression arg, String operator, boolean negated) {
            // forComparison calls create only for operators in OPPOSITES, so on that path opposite
            // is not null.
            String opposite = (String)OPPOSITES.get(operator);
            if (negated) {
                StateMap operands = new StateMap();
                operands.add(prefixField(expr));
                operands.add(prefixField(arg));
                QueryCriteria obj = forOperator("$expr", forLogical(operator, operands));
                obj.linkNegation(forOperator("$expr", forLogical(opposite, operands)));
                return obj;
            }
            QueryCriteria obj = forReference(expr, forOperator(operator, arg));
            obj.linkNegation(forReference(expr, forOperator(opposite, arg)));
            return obj;
        }
    }
}
