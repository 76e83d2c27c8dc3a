package t3.utils.views;

import java.util.Map;

/**
 * Saved state of a documents view, stored under the view's type name.
 */
public abstract class ViewDescriptor extends t3.utils.nodes.DocumentNode {

    protected ViewDescriptor() {
    }

    protected ViewDescriptor(Map values) {
        super(values);
    }
}
