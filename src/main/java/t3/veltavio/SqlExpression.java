/*
 * Anything that can render itself as SQL text.
 */
package t3.veltavio;

public interface SqlExpression {
    String toSqlString();
}
