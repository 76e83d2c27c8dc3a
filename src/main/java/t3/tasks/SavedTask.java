package t3.tasks;

/**
 * A task as a tab saves it: its name and the unit of work that the tab built, such as a
 * comparison set; the tab's task form files it in the {@link TaskStore}.
 */
public class SavedTask extends TaskEntry {

    private final transient Object unit;

    public SavedTask(String name, Object unit) {
        setName(name);
        this.unit = unit;
    }

    public Object getUnit() {
        return unit;
    }
}
