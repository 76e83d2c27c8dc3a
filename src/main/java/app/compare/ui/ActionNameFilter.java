/*
 * Holds a fixed set of action names given to the constructor and answers whether a name is in it.
 * The public constants are the known action names a caller can pass.
 */
package app.compare.ui;

import java.util.Arrays;
import java.util.HashSet;

class ActionNameFilter {
	public static String	DELETE_DOCUMENT_ITEM		= "deleteDocumentItem";
	public static String	ADD_ELEMENT_ITEM			= "addElementItem";
	public static String	REMOVE_FIELD_ITEM			= "removeFieldItem";
	public static String	RENAME_FIELD_ITEM			= "renameFieldItem";
	public static String	EDIT_VALUE_FIELD_ITEM		= "editValueFieldItem";
	public static String	REFRESH_DIFF_ITEM			= "refreshDiffItem";
	public static String	FILL_COPY_DOCUMENT_ITEMS	= "fillCopyDocumentItems";
	public static String	FILL_COPY_FIELD_ITEMS		= "fillCopyFieldItems";

	private final HashSet<String>	names	= new HashSet<>();

	@SuppressWarnings("unused")
	private ActionNameFilter() {
	}

	public ActionNameFilter( String... names ) {

		// Duplicate names are stored once because the store is a set. With no arguments the filter
		// is empty, so every contains call returns false.
		Arrays.stream( names ).forEach( s -> this.names.add( s ) );
	}

	public boolean contains( String name ) {

		return names.contains( name );
	}
}
