package t3.utils.state;

import java.util.Map;

/**
 * Saved state of a group of query criteria, holding the states of its members.
 */
public abstract class StateObject extends DocumentNode {

    private static final long serialVersionUID = 1L;

    protected StateObject() {
    }

    protected StateObject(Map values) {
        super(values);
    }
}
