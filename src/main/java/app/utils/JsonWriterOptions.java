/*
 * Plain enum of JSON writer option constants, with no fields or behaviour.
 */
package app.utils;

public enum JsonWriterOptions {
	
	NONE,
	FIELD_WITH_FULL_PATHNAME,
	FIELD_VALUE_ONLY,
	CUT_OFF_BINARY_BLOBS,
	SORT_CLAUSE

}
