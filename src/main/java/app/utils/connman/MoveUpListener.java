/*
 * Moves the selected tag set one place up in the given list and redraws the list viewer.
 */
package app.utils.connman;

import com.mongodb.TagSet;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MoveUpListener extends SelectionAdapter {

  private final ListViewer viewer;
  private final List items;
  private final ConnectionDialog owner;

  MoveUpListener(
      final ConnectionDialog owner, final ListViewer viewer, final List items) {
    this.owner = owner;
    this.viewer = viewer;
    this.items = items;
  }

  @Override
  public void widgetSelected(final SelectionEvent event) {
    final StructuredSelection selection = (StructuredSelection) viewer.getSelection();
    final Object element = selection.getFirstElement();
    // Nothing happens when the selection is empty or is not a TagSet.
    if (!(element instanceof TagSet)) {
      return;
    }
    final int idx = items.indexOf(element);
    // An index of 0 means the item is already first, and -1 means it is not in the list, so both
    // are left alone.
    if (idx > 0) {
      Collections.swap(items, idx, idx - 1);
      // The swap reorders the list in place, so the viewer is refreshed to show the new order.
      viewer.refresh();
    }
  }
}
