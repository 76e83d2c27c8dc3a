package eldanex.gui;

import java.util.function.Consumer;

import org.eclipse.swt.widgets.Composite;

/**
 * Action that the connection tree applies to the main window's content area when its selection
 * changes: the area is laid out again so that it matches the newly selected node.
 */
class ContentAreaAction implements Consumer<Composite> {

    @Override
    public void accept(Composite contentArea) {
        if (!contentArea.isDisposed()) {
            contentArea.layout(true, true);
        }
    }
}
