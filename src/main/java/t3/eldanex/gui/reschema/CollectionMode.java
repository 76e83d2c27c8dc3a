/*
 * Lists two modes: work on one collection alone, or merge.
 */
package t3.eldanex.gui.reschema;

enum CollectionMode {
	SINGLE_COLLECTION,
	MERGE;
}
