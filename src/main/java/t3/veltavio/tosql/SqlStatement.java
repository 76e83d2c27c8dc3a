package t3.veltavio.tosql;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import t3.veltavio.SqlExpression;

/**
 * One SQL statement with the values of its ? placeholders, which are bound as parameters.
 */
public class SqlStatement implements SqlExpression {

    private final String sql;
    private final List<Object> parameters;

    public SqlStatement(String sql, Object... parameters) {
        this.sql = sql;
        this.parameters = Collections.unmodifiableList(Arrays.asList(parameters));
    }

    public List<Object> getParameters() {
        return parameters;
    }

    @Override
    public String toSqlString() {
        return sql;
    }

    @Override
    public String toString() {
        return sql;
    }
}
