/*
 * Side pane that lists progress tasks in a ResourceViewer fed by a TaskManager, with toolbar
 * buttons to cancel, show the status log, reveal a result, clear finished tasks and pop out into a
 * tab. createViewer builds the controller and viewer and connects the viewer to controller
 * changes; initialize() then adds theming, selection and task listeners. Button state follows the
 * selection: listeners enable buttons for a selected task, and this class disables them when the
 * selection empties or the selected task has finished.
 */
package t3.eldanex.gui.panes;

import java.util.List;
import java.util.Optional;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import eldanex.gui.TabOpener;
import app.utils.Platform;
import t3.utils.tasks.ProgressTask;
import t3.utils.tasks.TaskManager;
import t3.utils.tasks.viewer.ResourceViewer;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.ThemeColors;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetUtils;

public class OperationsPane extends AbstractPane {

    /**
     * Package-private so the listener classes in this package can enable and disable these items.
     */
    ToolItem cancelItem;
    ToolItem statusLogItem;
    ToolItem revealItem;
    ToolItem removeOneItem;
    ToolItem removeAllItem;
    private ToolItem popOutItem;

    /**
     * Both are replaced on each createViewer call; setVisible rebuilds them through initialize()
     * once the viewer is disposed.
     */
    TaskManager controller;
    ResourceViewer viewer;
    private boolean busy;

    public OperationsPane(Composite parent, int style, TabOpener owner) {
        super(parent, style, owner);
    }

    @Override
    public String getTitle() {
        return "Operations";
    }

    @Override
    public void createToolItems() {
        cancelItem = new ToolItem(toolBar, SWT.PUSH);
        cancelItem.setToolTipText("Cancel operation");
        cancelItem.setImage(IconFactory.getImage(IconName.Cancel));
        // Starts disabled; UpdateToolbarStateListener enables it when the selected task is
        // unfinished.
        cancelItem.setEnabled(false);
        cancelItem.addSelectionListener(new CancelOperationListener(this));
        addSpacer();

        statusLogItem = new ToolItem(toolBar, SWT.PUSH);
        statusLogItem.setToolTipText("Show status log");
        statusLogItem.setEnabled(false);
        statusLogItem.setImage(IconFactory.getImage(IconName.ShowStatusLog));
        // ReloadListener refreshes the selected task in the viewer.
        statusLogItem.addSelectionListener(new ReloadListener(this));

        WidgetUtils.addSeparator(toolBar, 10, false);

        revealItem = new ToolItem(toolBar, SWT.PUSH);
        revealItem.setToolTipText(Platform.isMac()
                ? "Reveal in Finder"
                : "Open in File Explorer");
        revealItem.setEnabled(false);
        revealItem.setImage(IconFactory.getImage(IconName.FilePicker));
        revealItem.addSelectionListener(new OpenFileListener(this));

        addSpacer();

        removeOneItem = new ToolItem(toolBar,  SWT.PUSH);
        removeOneItem.setToolTipText("Remove one finished operation");
        removeOneItem.setEnabled(false);
        removeOneItem.setImage(IconFactory.getImage(IconName.Broom));
        addSpacer();
        removeAllItem = new ToolItem(toolBar,  SWT.PUSH);
        removeAllItem.setToolTipText("Remove all finished operations");
        removeAllItem.setEnabled(getViewer() != null && !getViewer().hasFinished());
        removeAllItem.setImage(IconFactory.getImage(IconName.BroomMultiple));
        removeAllItem.addSelectionListener(new ClearViewerListener(this));
        addSpacer();
        popOutItem = new ToolItem(toolBar, SWT.PUSH);
        popOutItem.setToolTipText("Pop out into full tab");
        popOutItem.setImage(IconFactory.getImage(IconName.OpenInTab));
        popOutItem.addSelectionListener(new PopOutOperationsListener(this));
        addSpacer();
        removeOneItem.addSelectionListener(new SelectOperationListener(this));
    }

    @Override
    public void initialize() {
        // createViewer must run first, because every later step uses viewer or getController().
        createViewer(getViewArea());

        viewer.getDisplay().asyncExec(() -> {
            WidgetUtils.setBackground(topBar, ThemeColors.getPanelBackground());
            WidgetUtils.setBackground(getTopBar(), ThemeColors.getPanelBackground());

            WidgetUtils.setBackground(bottomBar, ThemeColors.getPanelBackground());
            WidgetUtils.setBackground(getBottomBar(), ThemeColors.getPanelBackground());

            WidgetUtils.setBackground(toolBar, ThemeColors.getPanelBackground());
            WidgetUtils.applyTheme(toolBar, ThemeColors.getPanelBackground(), ToolBar.class);

            WidgetUtils.setBackground(viewer, Theme.getColor("primary-background", Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)));
        });

        // Selection enables buttons, and task events from the controller go to TaskStateListener.
        viewer.addSelectionListener(new UpdateToolbarStateListener(this));
        getController().addListener(new TaskStateListener(this));

        // On refresh the cancel button is disabled once no running task is selected.
        viewer.onRefresh(() -> {
            if (WidgetUtils.isUsable(cancelItem) && getSelected().map(ProgressTask::isFinished).orElse(true)) {
                WidgetUtils.runOnUi(() -> cancelItem.setEnabled(false));
            }
        });
    }

    public ResourceViewer createViewer(Composite container) {
        // Cancelling a task sends a cancel for its id through the current tab's getMongoService().
        controller = new TaskManager((ProgressTask task) -> TabOpener.getCurrent().getMongoService().cancelDocsEvent(task.getId()));
        controller.addListener(new ViewerRefreshListener(this));

        viewer = new ResourceViewer(container, controller);
        viewer.setLayoutData(GridDataBuilder.create().hint(SWT.FILL, SWT.FILL).grab(true, true).build());
        // Connect changes in the controller directly to updates of the viewer.
        controller.addListener(viewer);

        // This listener only disables buttons; enabling them for a selected task happens in
        // UpdateToolbarStateListener.
        viewer.addSelectionChangedListener(event -> {
            if (viewer.getSelectedTask() == null) {
                // Disable the Cancel, Show Status Log, Open In File Explorer
                // toolbar buttons when we have no selected task.
                cancelItem.setEnabled(false);
                statusLogItem.setEnabled(false);
                revealItem.setEnabled(false);
                removeOneItem.setEnabled(false);
            }
        });

        return viewer;
    }

    /**
     * Empty when nothing is selected; the viewer must already exist.
     */
    public Optional<ProgressTask> getSelected() {
        return Optional.ofNullable(viewer.getSelectedTask());
    }

    public Optional<ProgressTask> getSecondarySelected() {
        return Optional.ofNullable(viewer.getSecondarySelectedTask());
    }

    public TaskManager getController() {
        return controller;
    }

    public List<ProgressTask> getTasks() {
        return controller.getTasks();
    }

    public ResourceViewer getViewer() {
        return viewer;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * A disposed viewer is rebuilt with a new controller through initialize() before visibility
     * changes; viewer must not be null.
     */
    @Override
    public void setVisible(boolean visible) {
        if (viewer.isDisposed()) {
            initialize();
        }
        super.setVisible(visible);
    }
}
