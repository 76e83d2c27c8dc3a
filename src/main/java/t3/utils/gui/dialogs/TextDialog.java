package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import t3.utils.widgets.GridDataBuilder;

/**
 * Shows a titled, read-only text in a scrollable box, closed with OK.
 */
public class TextDialog extends BaseDialog {
    private final String text;

    public TextDialog(Shell parent, String title, String text) {
        super(parent);
        this.text = text;
        setDialogTitle(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Text textField = new Text(area, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.V_SCROLL);
        textField.setText(text == null ? "" : text);
        textField.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).hint(450, 200).build());
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }
}
