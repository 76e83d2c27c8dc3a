package app.utils.gui;

import org.eclipse.swt.widgets.Composite;

/**
 * The small busy indicator shown while restore conflicts are calculated.
 */
public class ProgressSpinner extends ProgressIndicator {

    public ProgressSpinner(Composite parent, int style, int size) {
        super(parent, style, size);
    }
}
