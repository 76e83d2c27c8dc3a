package t3.tasks.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;

/**
 * Builds the toolbar of a task form: Save and Run when asked for, then the tab's own items.
 */
public class ConnectionFilter {

    private boolean save;
    private boolean run;
    private final List<ToolbarItem> items = new ArrayList<>();

    public ConnectionFilter showSave() {
        save = true;
        return this;
    }

    public ConnectionFilter showRun() {
        run = true;
        return this;
    }

    public ConnectionFilter items(List<ToolbarItem> items) {
        this.items.addAll(items);
        return this;
    }

    public ToolBar create(Composite parent, int style, SaveTaskForm form) {
        ToolBar toolBar = new ToolBar(parent, style | SWT.FLAT | SWT.RIGHT);
        if (save) {
            ToolItem item = new ToolItem(toolBar, SWT.PUSH);
            item.setText("Save Task");
            item.setImage(IconFactory.getImage(IconName.LargeTasksAdd));
            item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> form.save()));
        }
        if (run) {
            ToolItem item = new ToolItem(toolBar, SWT.PUSH);
            item.setText("Run");
            item.setImage(IconFactory.getImage(IconName.LargeTasksRun));
            item.addSelectionListener(SelectionListener.widgetSelectedAdapter(e -> form.run()));
        }
        if ((save || run) && !items.isEmpty()) {
            new ToolItem(toolBar, SWT.SEPARATOR);
        }
        for (ToolbarItem toolbarItem : items) {
            if (toolbarItem.isSeparator()) {
                new ToolItem(toolBar, SWT.SEPARATOR);
                continue;
            }
            ToolItem item = new ToolItem(toolBar, SWT.PUSH);
            if (toolbarItem.getText() != null) {
                item.setText(toolbarItem.getText());
            }
            item.setImage(toolbarItem.getImage());
            item.addSelectionListener(SelectionListener.widgetSelectedAdapter(toolbarItem.getAction()));
        }
        return toolBar;
    }
}
