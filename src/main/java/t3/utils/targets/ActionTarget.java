package t3.utils.targets;

/**
 * The object a menu action works on, such as the tree node it was opened for.
 */
public class ActionTarget {

    private final Object value;

    public ActionTarget(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
