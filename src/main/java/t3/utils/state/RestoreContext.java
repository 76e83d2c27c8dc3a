package t3.utils.state;

/**
 * The arguments (parent composite, tab item, ...) that a saved tab's content is rebuilt with.
 */
public class RestoreContext extends ArgumentMap {

    public RestoreContext(Object... namesAndValues) {
        super(namesAndValues);
    }
}
