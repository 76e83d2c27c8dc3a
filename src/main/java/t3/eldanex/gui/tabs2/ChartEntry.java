/*
 * Chart menu entry: name, key, locked flag, an enabled flag that starts true and a raw list of
 * child entries.
 */
package t3.eldanex.gui.tabs2;

import java.util.ArrayList;
import java.util.List;

class ChartEntry {
    final String name;
    final String key;
    final boolean locked;

    boolean enabled = true;

    final List children = new ArrayList();

    ChartEntry(String name, String key, boolean locked) {
        this.name = name;
        this.key = key;
        this.locked = locked;
    }
}
