package t3.transfer.views;

import org.eclipse.swt.widgets.Composite;

/**
 * Base of the tab contents that show the views of a data transfer; the main window finds an open
 * one by this type.
 */
public abstract class ViewProvider extends Composite {

    protected ViewProvider(Composite parent, int style) {
        super(parent, style);
    }
}
