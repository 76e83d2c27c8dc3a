package t3.tasks.ui;

import java.util.Collection;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows a task as its {@link TaskDialogModel} describes it: title, subtitle and the items of
 * the task, with one button that confirms and closes.
 */
public class TaskDialog extends Dialog {

    private final TaskDialogModel model;

    public TaskDialog(TaskDialogModel model) {
        super(model.shell());
        this.model = model;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        Object title = model.titleSupplier() != null ? model.titleSupplier().get() : null;
        shell.setText(title != null ? title.toString() : model.name() != null ? model.name() : model.taskType().getDescription());
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Object subtitle = model.subtitleSupplier() != null ? model.subtitleSupplier().get() : null;
        if (subtitle != null) {
            new Label(area, SWT.WRAP).setText(subtitle.toString());
        }
        List items = new List(area, SWT.BORDER | SWT.V_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 200;
        data.widthHint = 400;
        items.setLayoutData(data);
        Object children = model.childrenSupplier().get();
        if (children instanceof Collection<?> collection) {
            collection.forEach(child -> items.add(String.valueOf(child)));
        }
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        Button ok = createButton(parent, IDialogConstants.CLIENT_ID, IDialogConstants.OK_LABEL, true);
        ok.addSelectionListener(new DialogOkListener(this));
        Object enabled = model.enabledCheck().get();
        ok.setEnabled(!Boolean.FALSE.equals(enabled));
    }

    @Override
    public void setReturnCode(int code) {
        super.setReturnCode(code);
    }

    @Override
    public boolean close() {
        if (model.onClose() != null) {
            model.onClose().run();
        }
        return super.close();
    }
}
