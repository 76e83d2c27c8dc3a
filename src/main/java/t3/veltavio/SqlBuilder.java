/*
 * Builds an SqlExpression from a list of statements. buildFrom and buildEmpty route varargs or an
 * empty list through build, and List.of rejects a null statement with NullPointerException.
 */
package t3.veltavio;

import java.util.Collections;
import java.util.List;

import t3.veltavio.tosql.SqlStatement;

public interface SqlBuilder {
    SqlExpression build(List statements);

    default SqlExpression buildFrom(SqlStatement... statements) {
        return build(List.of(statements));
    }

    default SqlExpression buildEmpty() {
        return build(Collections.emptyList());
    }

    String toSqlString();
}
