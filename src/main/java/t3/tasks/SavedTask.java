package t3.tasks;

import t3.utils.export.dcs.ComparisonSet;

/**
 * A task as a tab saves it: its name and the unit of work that the tab built, such as a
 * comparison set; the tab's task form files it in the {@link TaskStore}.
 */
public class SavedTask extends TaskEntry {

    private final transient Object unit;

    public SavedTask(String name, Object unit) {
        setName(name);
        this.unit = unit;
        // The unit itself is not written to the tasks file; its map is, for the runs after a restart.
        if (unit instanceof ComparisonSet set) {
            setSettings(ComparisonSetCodec.encode(set));
        }
    }

    public Object getUnit() {
        return unit;
    }
}
