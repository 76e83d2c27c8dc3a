/*
 * Moves one element, or every element found in a collection, so they sit directly after or before
 * an anchor element. The list is changed in place while its monitor is held.
 */
package app.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class ListMover {

	public static void moveAfter(List list, Object element, Object element2) {
		moveAfter(list, Collections.singleton(element), element2);
	}

	public static void moveBefore(List list, Object element, Object element2) {
		moveBefore(list, Collections.singleton(element), element2);
	}

	public static void moveAfter(List list, Collection el, Object el2) {
		synchronized (list) {
			// Nothing moves when the anchor is among the moving elements or is absent from the
			// list.
			if (el.contains(el2) || !list.contains(el2)) {
				return;
			}
			// Moving elements keep their current relative order, elements not in the list are
			// ignored, and removeAll drops every occurrence. Example: moving {a,c} after d in
			// [a,b,c,d] gives [b,d,a,c].
			final List movingElements = (List) list.stream().filter(el::contains).collect(Collectors.toList());
			list.removeAll(movingElements);
			// The anchor index is read after removal, since removing elements in front of it
			// shifts its position.
			final int index = list.indexOf(el2);
			list.addAll(index + 1, movingElements);
		}
	}

	public static void moveBefore(List list, Collection el, Object el2) {
		synchronized (list) {
			if (el.contains(el2) || !list.contains(el2)) {
				return;
			}
			final List movingElements = (List) list.stream().filter(el::contains).collect(Collectors.toList());
			list.removeAll(movingElements);
			final int index = list.indexOf(el2);
			list.addAll(index, movingElements);
		}
	}
}
