/*
 * Guava predicate that accepts a diff entry when the editor's selectedDocuments collection
 * contains that entry's document.
 */
package app.compare.ui;

import com.google.common.base.Predicate;

import app.diff.rows.DiffEntry;

class SelectedItemPredicate implements Predicate {
	final CompareEditor page;

	SelectedItemPredicate(CompareEditor editor) {
		page = editor;
	}

	public boolean containsItem(DiffEntry de) {
		boolean contains = page.selectedDocuments.contains(de.getDocument());
		return contains;
	}

	@Override
	public boolean apply(Object elt) {
		// Elements that are not DiffEntry make the cast throw ClassCastException.
		return containsItem((DiffEntry) elt);
	}
}
