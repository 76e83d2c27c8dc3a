package t3.utils.state;

import java.util.Map;

/**
 * Saved state of a panel that sits inside a tab, such as the AI helper.
 */
public abstract class SubordinateState extends DocumentNode {

    private static final long serialVersionUID = 1L;

    protected SubordinateState() {
    }

    protected SubordinateState(Map values) {
        super(values);
    }
}
