package t3.utils.state;

import java.util.Map;

/**
 * Saved state of a component that sits inside a tab, such as the visual query builder.
 */
public abstract class ComponentState extends DocumentNode {

    private static final long serialVersionUID = 1L;

    protected ComponentState() {
    }

    protected ComponentState(Map values) {
        super(values);
    }
}
