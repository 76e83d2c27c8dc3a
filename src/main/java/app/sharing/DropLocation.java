/*
 * Places a dropped item relative to a target node: before it, on it, after it, or as its first
 * child.
 */
package app.sharing;

public enum DropLocation {
	BEFORE,
	ON,
	AFTER,
	AS_FIRST_CHILD;
}
