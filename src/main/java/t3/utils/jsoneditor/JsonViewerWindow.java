package t3.utils.jsoneditor;

import java.util.Arrays;
import java.util.function.Function;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.document.Collection2;
import t3.utils.export.ExportFormat;

/**
 * Shows a document's JSON read-only, in the JSON flavour picked in its format list.
 */
public class JsonViewerWindow extends Dialog {

    private static final ExportFormat[] FORMATS = Arrays.stream(ExportFormat.values())
            .filter(f -> f.isJson && f != ExportFormat.JSON).toArray(ExportFormat[]::new);

    private final Function<ExportFormat, String> formatter;
    private String title = "";
    private Collection2 document;
    private StyledText text;

    public JsonViewerWindow(Shell parentShell, Function<ExportFormat, String> formatter) {
        super(parentShell);
        this.formatter = formatter;
        setShellStyle(SWT.CLOSE | SWT.MAX | SWT.RESIZE | SWT.TITLE | SWT.BORDER);
        setBlockOnOpen(false);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The document shown; the formatter writes it. */
    public void setDocument(Collection2 document) {
        this.document = document;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(document == null || document.getName() == null || document.getName().isEmpty()
                ? title : title + " - " + document.getName());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Composite formatRow = new Composite(area, SWT.NONE);
        formatRow.setLayout(new GridLayout(2, false));
        new Label(formatRow, SWT.NONE).setText("Format:");
        Combo formats = new Combo(formatRow, SWT.READ_ONLY);
        for (ExportFormat format : FORMATS) {
            formats.add(format.userFriendlyString);
        }
        text = new StyledText(area, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
        text.setFont(JFaceResources.getTextFont());
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 700;
        data.heightHint = 500;
        text.setLayoutData(data);
        formats.addListener(SWT.Selection, e -> show(FORMATS[formats.getSelectionIndex()]));
        formats.select(0);
        show(FORMATS[0]);
        return area;
    }

    private void show(ExportFormat format) {
        text.setText(formatter.apply(format));
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.CLOSE_ID) {
            close();
        } else {
            super.buttonPressed(buttonId);
        }
    }
}
