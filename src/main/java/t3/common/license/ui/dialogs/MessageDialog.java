package t3.common.license.ui.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.common.license.dialog.MessageDialog3;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * A licence dialog that shows one message, which is also its window title.
 */
public class MessageDialog extends MessageDialog3 {

    private final String message;

    public MessageDialog(Shell parentShell, String message) {
        super(parentShell, message);
        this.message = message;
    }

    @Override
    protected Control createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(GridLayoutBuilder.swtDefaults().build());
        container.setLayoutData(GridDataBuilder.fillDefaults().hint(500, -1).build());
        addMessageLink(container, message);
        return container;
    }
}
