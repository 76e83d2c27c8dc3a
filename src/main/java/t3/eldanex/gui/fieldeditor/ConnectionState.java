package t3.eldanex.gui.fieldeditor;

import org.eclipse.swt.widgets.Composite;

/**
 * The cell beside a field name input that holds its validation message.
 */
public class ConnectionState extends Composite {

    public ConnectionState(Composite parent, int style) {
        super(parent, style);
    }
}
