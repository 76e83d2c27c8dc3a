package app.utils.gui;

import org.eclipse.swt.widgets.Composite;

/**
 * The icon-sized busy indicator that {@link SpinnerFactory} creates for a {@link SpinnerIcon}.
 */
public class Spinner extends ProgressSpinner {

    public Spinner(Composite parent, int style, int size) {
        super(parent, style, size);
    }
}
