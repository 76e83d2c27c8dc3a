package t3.utils.state;

import java.util.Map;

/**
 * Saved state of one query criterion.
 */
public abstract class StateNode extends DocumentNode {

    private static final long serialVersionUID = 1L;

    protected StateNode() {
    }

    protected StateNode(Map values) {
        super(values);
    }
}
