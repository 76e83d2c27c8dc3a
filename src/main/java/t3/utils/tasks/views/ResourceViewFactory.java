package t3.utils.tasks.views;

import java.util.List;

import org.eclipse.swt.widgets.Control;

import eldanex.gui.TabOpener;
import t3.utils.tasks.resources.ResourceOwner;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * Builds the operations view as the content of a tab of the main window.
 */
public final class ResourceViewFactory {

    private ResourceViewFactory() {
    }

    /**
     * Moves the sidebar's operations viewer into a new control under the tab folder; closing
     * the tab gives it back to the sidebar, with the given split weights.
     */
    public static Control createOperationsView(FocusableControl parent, TabOpener appWindow, List splitWeights,
            boolean reveal) {
        return new ResourceOwner(parent, appWindow.getSidebar(), (List<Integer>) splitWeights, reveal);
    }
}
