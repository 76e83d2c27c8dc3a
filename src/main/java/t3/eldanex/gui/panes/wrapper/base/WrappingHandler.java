package t3.eldanex.gui.panes.wrapper.base;

import t3.utils.widgets.tabs.ItemHandler;

/**
 * A tab handler that wraps another one; menu actions unwrap it to act on the handler inside.
 */
public interface WrappingHandler {
    ItemHandler getWrappedHandler();
}
