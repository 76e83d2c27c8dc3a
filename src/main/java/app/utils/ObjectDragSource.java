/*
 * Starts an SWT drag by storing the supplier's object in DragDataRegistry under a new key and
 * sending only that key as the drag data. A null object cancels the drag.
 */
package app.utils;

import java.util.UUID;
import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;

public class ObjectDragSource extends DragSourceAdapter {

  protected String prefix = "";
  protected Supplier supplier;
  protected boolean dataFlag = false;

  public ObjectDragSource(Supplier supplier) {
    this.supplier = supplier;
  }

  public ObjectDragSource(String prefix, Supplier supplier) {
    this.supplier = supplier;
    this.prefix = prefix;
  }

  @Override
  public void dragSetData(DragSourceEvent event) {
    String key = registerData();
    if (key != null) {
      event.data = key;
    } else {
      event.doit = false;
    }
  }

  public String registerData() {
    Object data = supplier.get();
    if (data != null) {
      // The random UUID keeps keys unique across drags, and the prefix marks the kind of drag, as
      // with DragDataRegistry.TREE_ITEMS.
      String key = prefix + UUID.randomUUID().toString();
      DragDataRegistry.store.put(key, data);
      return key;
    } else {
      return null;
    }
  }
}
