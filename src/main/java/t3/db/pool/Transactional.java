/*
 * Memberless marker annotation; with default CLASS retention it is invisible to runtime
 * reflection.
 */
package t3.db.pool;

public @interface Transactional {

}
