package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.GridDataBuilder;

/**
 * A message dialog whose text may be long: with expandable options only its first line is the
 * message and the full text is shown in a scrollable details box.
 */
public class DetailsDialog extends MessageDialog {
    private final String details;

    private DetailsDialog(Shell parent, String title, String message, Options options) {
        super(parent, title, null, options.expandable ? firstLine(message) : message, options.severity.getKind(), 0,
                options.buttons);
        this.details = options.expandable ? message : null;
        setShellStyle(getShellStyle() | (options.expandable ? SWT.RESIZE : 0));
    }

    /** Shows the dialog and returns the index of the button pressed. */
    public static int open(Shell parent, String title, String message, Options options) {
        return new DetailsDialog(parent, title, message, options).open();
    }

    public static Options options() {
        return new Options();
    }

    private static String firstLine(String message) {
        int end = message.indexOf('\n');
        return end < 0 ? message : message.substring(0, end);
    }

    @Override
    protected Control createCustomArea(Composite parent) {
        if (details == null) {
            return null;
        }
        Text text = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        text.setText(details);
        text.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).span(2, 1).grab(true, true).hint(450, 150).build());
        return text;
    }

    /** The look and buttons of a details dialog. */
    public static class Options {
        private DialogSeverity severity = DialogSeverity.INFO;
        private String[] buttons = {IDialogConstants.OK_LABEL};
        private boolean expandable = true;

        public Options severity(DialogSeverity severity) {
            this.severity = severity;
            return this;
        }

        public Options buttons(String... buttons) {
            this.buttons = buttons;
            return this;
        }

        public Options expandable(boolean expandable) {
            this.expandable = expandable;
            return this;
        }
    }
}
