/*
 * Collects menu item descriptions in groups without creating any widgets: items go into the
 * current group, and startNewGroup opens a fresh one, so menuGroups is a list of groups in
 * insertion order. The constructor creates the first group, so there is always a current group to
 * add to. The shorter addItem overloads default enabled to true and style to 0.
 */
package eldanex.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class MenuBuilder {
    final List menuGroups;
    private List currentGroup;

    public MenuBuilder() {
        this.menuGroups = new ArrayList();
        this.currentGroup = new ArrayList();
        this.menuGroups.add(this.currentGroup);
    }

    public void addItem(String text, boolean enabled, int style, Runnable action) {
        this.currentGroup.add(new MenuItemContributor(text, enabled, style, action));
    }

    public void addItem(String text, Runnable action) {
        this.addItem(text, true, 0, action);
    }

    public void addItem(String text, boolean enabled, Runnable action) {
        this.addItem(text, enabled, 0, action);
    }

    public void addItem(String text, int style, Runnable action) {
        this.addItem(text, true, style, action);
    }

    public void addConsumerItem(Consumer consumer) {
        this.currentGroup.add(new ConsumerMenuContributor(consumer));
    }

    public void startNewGroup() {
        this.currentGroup = new ArrayList();
        this.menuGroups.add(this.currentGroup);
    }
}
