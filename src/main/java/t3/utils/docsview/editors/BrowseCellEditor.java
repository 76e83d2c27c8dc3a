/*
 * Edits a cell value as validated text next to a "..." button that opens an EditorDialog chosen by
 * field type. createControl places the inherited text and the button in a two-column composite,
 * and that composite becomes the editor's control. The dialog's result is either applied through
 * setValue and fireApplyEditorValue or turned into a cancel. focusLost is deferred so it can see
 * where focus went, and together with dialogOpened it keeps the edit open while focus is on the
 * button or in the dialog.
 */
package t3.utils.docsview.editors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

import app.utils.Platform;
import app.utils.document.FieldType;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

public class BrowseCellEditor extends ValidatingTextCellEditor
{
    protected Button browseButton;
    /**
     * Assigned only after the CellEditor constructor has already run createControl, so code built
     * there must read it later, as the selection listener does when clicked.
     */
    protected final FieldType fieldType;
    protected boolean dialogOpened = false;

    public BrowseCellEditor(final Composite parent, FieldType fieldType)
    {
        super(parent);
        this.fieldType = fieldType;
    }

    @Override
    protected Control createControl(final Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = GridLayoutBuilder.create().numColumns(2).equalWidth(false).margins(0,0).extendedMargins(0,0,0,0).spacing(0, 5).build();
        composite.setLayout(layout);
        composite.setFont(parent.getFont());
        composite.setBackground(parent.getBackground());
        // Builds the text and its validator inside the composite, so the inherited text field
        // becomes the first grid column.
        super.createControl(composite);
        Text textControl = this.text;
        // The height hint comes from the text's line height through WidgetUtils.linesToHeight.
        GridData layoutData = GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).hint(SWT.DEFAULT, WidgetUtils.linesToHeight(textControl.getLineHeight())).build();
        textControl.setLayoutData(layoutData);
        textControl.addFocusListener(new FocusHandler(this));
        this.browseButton = new Button(composite, 1024);
        this.browseButton.setText("...");
        layoutData = GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(false, true).build();
        browseButton.setLayoutData(layoutData);
        browseButton.addListener(SWT.KeyDown, (kevt) -> {
            if(kevt.character == SWT.ESC) fireCancelEditor();
        });
        browseButton.addListener(SWT.Selection, (selEvt) -> {
            // fieldType is read here at click time because it is still null while createControl
            // runs. A null dialog means this field type has no editor, and the click does nothing.
            EditorDialog dialog = DialogFactory.createDialog(this.fieldType, parent.getShell());
            if(dialog == null) return;
            // Set before the dialog opens, so that the Mac branch of focusLost does not commit the
            // edit while the dialog has focus. It is reset once the dialog closes.
            dialogOpened = true;
            // getValue goes through the validator, so text that does not parse hands the dialog
            // the value the edit started with.
            dialog.setValue(this.getValue());
            int dialogResult = dialog.open();
            dialogOpened = false;
            // 0 is Window.OK. Any other code, including closing the dialog window, cancels the
            // whole cell edit.
            if(0 == dialogResult)
            {
                setValue(dialog.getValue());
                fireApplyEditorValue();
            }
            else
            {
                fireCancelEditor();
            }
        });
        // Returning the composite makes it the editor's control, which is what focusLost checks
        // for disposal.
        return composite;
    }

    @Override
    protected void focusLost() 
    {
        Display display = Display.getCurrent();
        // Deferred so the check runs after focus has settled on its new owner. The edit may have
        // been deactivated in between, hence the disposal guard.
        display.asyncExec(() -> {
            if(display.isDisposed() || WidgetUtils.isNullOrDisposed(getControl())) return;
            if(Platform.isMac())
            {
                if(!dialogOpened) 
                    super.focusLost();
            }
            else
            {
                // Clicking "..." moves focus from the text to the button, and without this check
                // the edit would be committed before the click is handled.
                if(display.getFocusControl() != browseButton)
                {
                    super.focusLost();
                }
            }
        });
    }
}
