/*
 * Abstract node that stores one SecurityLinkListener content object for subclasses; it stays null
 * until setContent runs, and getContent returns whatever was last set.
 */
package t3.utils.plan.ui.base;

import t3.utils.plan.SecurityLinkListener;
import t3.utils.plan.ui.NodeContentProvider;

/**
 * A node holding a content object.
 */
public abstract class ContentNode extends NodeContentProvider {
    private SecurityLinkListener content;

    protected ContentNode(NodeContentProvider parent) {
        super(parent);
    }

    protected SecurityLinkListener getContent() {
        return content;
    }

    protected void setContent(SecurityLinkListener content) {
        this.content = content;
    }
}
