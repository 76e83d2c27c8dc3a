/*
 * Join kinds; JoinClause lets only CROSS joins omit the ON condition.
 */
package t3.utils.sqlquery;

public enum JoinType {
    CROSS, INNER, LEFT;
}
