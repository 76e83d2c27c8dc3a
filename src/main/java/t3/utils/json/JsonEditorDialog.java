package t3.utils.json;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog;

/**
 * Modal dialog that edits a query as JSON text in a larger editor; open() returns Window.OK when the user
 * accepts, and getJson() then gives the edited text.
 */
public class JsonEditorDialog extends BaseDialog {

    private String json = "";
    private String okButtonText = IDialogConstants.OK_LABEL;
    private StyledText editor;

    /**
     * A width or height of 0 leaves the dialog at its computed size.
     */
    public JsonEditorDialog(Shell parent, int width, int height) {
        super(parent, true);
        if (width > 0 && height > 0) {
            setDialogSize(width, height);
        }
    }

    public void setOkButtonText(String text) {
        this.okButtonText = text;
    }

    public void setJson(String json) {
        this.json = json == null ? "" : json;
        if (editor != null && !editor.isDisposed()) {
            editor.setText(this.json);
        }
    }

    public String getJson() {
        return json;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        editor = new StyledText(area, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        editor.setFont(JFaceResources.getTextFont());
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 600;
        data.heightHint = 400;
        editor.setLayoutData(data);
        editor.setText(json);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, okButtonText, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void okPressed() {
        json = editor.getText();
        super.okPressed();
    }
}
