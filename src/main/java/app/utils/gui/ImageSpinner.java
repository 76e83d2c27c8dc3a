package app.utils.gui;

import org.eclipse.swt.widgets.Composite;

/**
 * The large busy indicator shown while the profiler loads.
 */
public class ImageSpinner extends ProgressIndicator {

    public ImageSpinner(Composite parent, int style, int size) {
        super(parent, style, size);
    }
}
