package t3.tasks.ui;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

import eldanex.gui.TabOpener;
import t3.utils.widgets.tabs.Editor;

/**
 * Lists the kinds of task that can be made, and opens the tool of the chosen kind.
 */
public class TaskPanel extends Composite {

    /** The list of kinds; its selection is the chosen kind. */
    static class TypeList {
        private final List list;
        private final ImportType[] types;

        TypeList(Composite parent) {
            types = Arrays.stream(ImportType.values())
                    .filter(t -> t != ImportType.FOLDER && t != ImportType.LOCALRESOURCESNODE && t != ImportType.FAILED_TO_LOAD)
                    .toArray(ImportType[]::new);
            list = new List(parent, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
            list.setItems(Arrays.stream(types).map(ImportType::getDescription).toArray(String[]::new));
            list.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        }

        Object getSelection() {
            int index = list.getSelectionIndex();
            return index < 0 ? null : types[index];
        }
    }

    final TypeList viewer;

    public TaskPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(new GridLayout(1, false));
        viewer = new TypeList(this);
        Button start = new Button(this, SWT.PUSH);
        start.setText("Create Task");
        start.addSelectionListener(new TaskSelectionListener(this));
    }

    /** Opens the tool for the kind; the task is saved from there. */
    public void runTask(ImportType type) {
        if (type != null && type.canBeUsedWithCurrentLicense(false)) {
            TabOpener.getCurrent().executeActionFor(type, Editor.forShell(getShell()).getFocusedControl());
        }
    }
}
