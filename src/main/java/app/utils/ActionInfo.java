package app.utils;

/**
 * Names an action the user started, as passed to {@link ActionAware} components.
 */
public class ActionInfo {

    private final String name;

    public ActionInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
