/*
 * Keeps tool items by string key in a HashMap for lookup and iteration; the iterator, forEach and
 * spliterator all walk the map's values, so order is HashMap order, not insertion order.
 */
package t3.tasks.ui;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Spliterator;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.ToolItem;

public class ToolItemRegistry implements Iterable<ToolItem> {
    final TaskToolbar toolbar;
    private HashMap<String, ToolItem> itemsByKey;

    public ToolItemRegistry(TaskToolbar toolbar) {
        this.toolbar = toolbar;
        itemsByKey = new HashMap<>();
    }

    /**
     * A repeated key replaces the earlier item, which then drops out of iteration.
     */
    public void put(String key, ToolItem ti) {
        itemsByKey.put(key, ti);
    }

    @Override
    public Iterator<ToolItem> iterator() {
        return itemsByKey.values().iterator();
    }

    @Override
    public void forEach(Consumer<? super ToolItem> action) {
        itemsByKey.values().forEach(action);
    }

    @Override
    public Spliterator<ToolItem> spliterator() {
        return itemsByKey.values().spliterator();
    }

    public ToolItem get(String key) {
        return itemsByKey.get(key);
    }

}
