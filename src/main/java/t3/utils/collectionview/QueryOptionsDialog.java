package t3.utils.collectionview;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.google.common.base.Strings;
import com.mongodb.client.model.Collation;
import com.mongodb.internal.client.model.FindOptions;

import app.utils.CollationConverter;
import t3.utils.gui.dialogs.Dialogs;

/**
 * Dialog for the find options of a collection tab's query: allowDiskUse and the collation (as
 * JSON). OK returns 0 and makes the edited options available through getFindOptions().
 */
public class QueryOptionsDialog extends Dialog {

    private final FindOptions initialOptions;
    private FindOptions findOptions;
    private Button allowDiskUseButton;
    private Text collationText;

    public QueryOptionsDialog(Shell parentShell, FindOptions options) {
        super(parentShell);
        this.initialOptions = options;
        this.findOptions = options;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Query Options");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(1, false));

        allowDiskUseButton = new Button(area, SWT.CHECK);
        allowDiskUseButton.setText("Allow disk use");
        allowDiskUseButton.setSelection(Boolean.TRUE.equals(initialOptions.isAllowDiskUse()));

        new Label(area, SWT.NONE).setText("Collation (JSON, empty for none)");
        collationText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 400;
        data.heightHint = 120;
        collationText.setLayoutData(data);
        collationText.setText(Strings.nullToEmpty(
                CollationConverter.collationToJson(initialOptions.getCollation())));
        return area;
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {
            String json = collationText.getText().trim();
            Collation collation = CollationConverter.parseCollation(json);

            if (!json.isEmpty() && collation == null) {
                Dialogs.showError(getShell(), "Query Options", "The collation is not valid JSON collation.");
                return;
            }
            findOptions = new FindOptions()
                    .allowDiskUse(allowDiskUseButton.getSelection())
                    .collation(collation);
        }
        super.buttonPressed(buttonId);
    }

    public FindOptions getFindOptions() {
        return findOptions;
    }
}
