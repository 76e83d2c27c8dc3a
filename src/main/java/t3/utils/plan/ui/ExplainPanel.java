/*
 * Tab panel that runs explain for a documents query and shows the resulting plan. Widgets are
 * built lazily by rebuild, called from showResult, explain and the tab selection listener, and the
 * header depends on the mode: QUERY_PROFILER gets an info message bar, other modes a toolbar with
 * run-full and view-JSON actions. explain cancels any pending request, records the query and
 * starts an asynchronous runAggregation whose callback updates the actions, reports errors or
 * hands the result to the PlanDiagram. A planner-only result schedules a notice that waits until
 * the tab is selected.
 */
package t3.utils.plan.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import eldanex.gui.TabOpener;
import app.utils.AppInfo;
import app.utils.EditionFeature;
import app.utils.docsview.DocsViewEvent;
import t3.utils.docsview.ViewContext;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.preferences.MessageLevel;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.plan.ExplainMode;
import t3.utils.plan.ExplainResult;
import t3.utils.query.model.DataSource2;
import t3.utils.query.model.DocsQuery;
import t3.utils.telemetry.Telemetry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.ProgressPanel;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

public class ExplainPanel extends Composite {

    private final ViewContext docsController;
    /**
     * Package-private so RunExplainListener can rerun it; the callback in startExplain compares it
     * by reference to drop stale results.
     */
    DocsQuery query = null;
    private ToolBar toolBar;
    /**
     * Handle of the pending runAggregation call, kept only so cancelExplain can cancel it.
     */
    private DocsViewEvent explainRequest = null;
    private ExplainResult explainResult = null;
    private PlanDiagram diagram = null;
    private ToolItem runFullItem;
    private ToolItem viewJsonItem;
    private Composite progressPanel = null;
    private PanelMode mode;
    private Composite content;
    private Label infoIcon;
    private Label messageLabel;
    private Composite planContainer;
    /**
     * Set when a planner-only notice is due and cleared once the dialog has been shown, so each
     * notice appears at most once.
     */
    private boolean showNotice = false;

    public ExplainPanel(Composite parent, PanelMode mode) {
        super(parent, SWT.NONE);

        this.docsController = TabOpener.getCurrent().getMongoService().getDocsView();

        // The parent chain must already contain a CTabFolder, or registerTabListener throws
        // IllegalArgumentException. mode is assigned afterwards because neither call reads it;
        // only buildHeader does, later in rebuild.
        registerTabListener();
        configureLayout();
        this.mode = mode;
    }

    /**
     * Clearing and recreating run with redraw off, and the finally turns redraw back on even if a
     * build step throws.
     */
    final void rebuild() {
        // the contents are only built while the header is missing or disposed
        if (! WidgetUtils.isDisposed(content))
            return;

        setRedraw(false);
        try {
            // Creation order sets the grid order: header on top, plan container filling the
            // middle, progress panel at the bottom, hidden at first.
            WidgetUtils.clearWidgets(this);
            buildHeader();
            buildPlanContainer();
            buildProgressPanel();
            hideProgress();
            layout();
        } finally {
            setRedraw(true);
        }
    }

    /**
     * Walks up the parent chain to the nearest CTabFolder, returning null when there is none.
     */
    public CTabFolder getTabFolder() {
        Composite parent = getParent();
        while (parent != null) {
            if (parent instanceof CTabFolder)
                return (CTabFolder)parent;
            parent = parent.getParent();
        }
        return null;
    }

    private boolean isTabSelected() {
        // Only valid while the panel sits in a CTabFolder that has a selected item.
        return getTabFolder().getSelection().getControl() == this;
    }

    private void registerTabListener() {
        CTabFolder folder = getTabFolder();
        if (folder == null)
            throw new IllegalArgumentException("this widget is supposed to be placed on a tab");

        TabSelectionListener listener = new TabSelectionListener(this);
        folder.addSelectionListener(listener);

        // remove the listener when this panel is disposed
        addDisposeListener(disposeEvent -> {
                folder.removeSelectionListener(listener);
        });
    }

    private void configureLayout() {
        setLayoutData(GridDataBuilder
                .create()
                .align(SWT.FILL, SWT.FILL)
                .span(1, 1)
                .grab(true, true)
                .build());

        // add layout to self
        GridLayout layout = GridLayoutBuilder.create().build();
        setLayout(layout);
    }

    private void beginLoading() {
        showProgress();

        // Both actions stay disabled until updateActions runs from the callback or from
        // cancelExplain; these items exist only outside QUERY_PROFILER mode.
        runFullItem.setEnabled(false);
        viewJsonItem.setEnabled(false);
    }

    public void showResult(ExplainResult result) {
    	// Returns without building or changing anything when checkFeature reports false.
    	if (!AppInfo.checkFeature(getShell(), EditionFeature.VISUAL_EXPLAIN))
			return;    	
    	
        rebuild();
        setResult(result);
    }

    private void updateActions(ExplainResult result) {
        hideProgress();

        // The actions stay enabled when a result was shown earlier, so updateActions(null) after a
        // cancel keeps that plan's JSON and the rerun available.
        boolean allowViewJson = result != null || explainResult != null;

        runFullItem.setEnabled(allowViewJson);
        viewJsonItem.setEnabled(allowViewJson);
    }

    public void noticeIfPlannerOnly() {
        if (mode == PanelMode.QUERY_PROFILER)
            return;

        // notice if not running the full explain, but plan explain
        showNotice = !(query instanceof DataSource2);
        showNoticeIfPending();
    }

    final void showNoticeIfPending() {
        // syncExec runs the dialog on the UI thread and blocks the caller until it returns.
        if (showNotice && isTabSelected())
            getDisplay().syncExec(this::showNoticeDialog);
    }

    private void showNoticeDialog() {
        Dialogs.openRememberedChoice(getShell(),
            "Explain query",
            "The explain diagram is currently in \"query planner\" mode, without runtime statistics.\n" +
                "\n" +
                "To run the full explanation of the query, click the light bulb icon in the toolbar of the \"Explain\" tab.",
            MessageDialog.INFORMATION,
            "explain_run_full",
            new String[] { IDialogConstants.OK_LABEL }, 0, -1);

        // Cleared after the dialog so later tab selections do not open it again.
        showNotice = false;
    }

    private void buildProgressPanel() {
        // The progress panel's cancel action is cancelExplain.
        progressPanel = new ProgressPanel(this, SWT.NONE, true, false, this::cancelExplain);
        progressPanel.setLayoutData(GridDataBuilder
                .create()
                .align(SWT.FILL, SWT.BOTTOM)
                .span(1, 1)
                .build());
    }

    private void showProgress() {
        progressPanel.setVisible(true);
    }

    private void hideProgress() {
        progressPanel.setVisible(false);
    }

    private void buildHeader() {
        content = new Composite(this, SWT.NONE);
        content.setLayoutData(GridDataBuilder
                .create()
                .align(SWT.FILL, SWT.CENTER)
                .grab(true, false)
                .build());
        content.addPaintListener(paintEvent -> {
            WidgetUtils.drawBorder(paintEvent.gc, content, false, true, false, false);
        });

        if (mode == PanelMode.QUERY_PROFILER) {
            // Two columns hold the info icon and the message label beside it.
            content.setLayout(GridLayoutBuilder.create().numColumns(2).spacing(5, -1).extendedMargins(5, 5, 5, 6).build());

            content.setBackground(MessageLevel.INFO.getBackgroundColor());

            infoIcon = new Label(content, SWT.NONE);
            infoIcon.setImage(IconFactory.getImage(IconName.Info));
            infoIcon.setBackground(MessageLevel.INFO.getBackgroundColor());

            messageLabel = new Label(content, SWT.NONE);
            messageLabel.setText("");
            messageLabel.setBackground(MessageLevel.INFO.getBackgroundColor());
        }
        else {
            content.setLayout(GridLayoutBuilder
                    .create()
                    .extendedMargins(5, 5, 5, 6)
                    .build());

            toolBar = WidgetFactory.toolBars.createToolBar(content);
            toolBar.setLayoutData(GridDataBuilder
                    .create()
                    .align(SWT.FILL, SWT.CENTER)
                    .grab(true, false)
                    .build());

            runFullItem = new ToolItem(toolBar, SWT.PUSH);
            runFullItem.setImage(IconFactory.getImage(IconName.ExplainFull));
            runFullItem.setEnabled(false);
            runFullItem.setText("Run full explain");
            runFullItem.setToolTipText("Run full explain");
            runFullItem.addSelectionListener(new RunExplainListener(this));

            viewJsonItem = new ToolItem(toolBar, SWT.PUSH);
            viewJsonItem.setImage(IconFactory.getImage(IconName.DocumentView));
            viewJsonItem.setText("View JSON");
            viewJsonItem.setToolTipText("View original JSON document");
            viewJsonItem.setEnabled(false);
            viewJsonItem.addSelectionListener(new ShowJsonListener(this));
        }
    }

    private void buildPlanContainer() {
        planContainer = new Composite(this, SWT.NONE);
        planContainer.setLayoutData(GridDataBuilder
                .create()
                .align(SWT.FILL, SWT.FILL)
                .span(1, 1)
                .grab(true, true)
                .build());
        planContainer.setLayout(GridLayoutBuilder.create().build());

        diagram = new PlanDiagram(planContainer);
    }

    /**
     * Does nothing while planContainer is not yet built or already disposed.
     */
    public void hidePlan() {
        if (!WidgetUtils.isDisposed(planContainer)) {
            planContainer.setVisible(false);
            planContainer.getParent().layout(true, true);
        }
    }

    /**
     * Unlike hidePlan this has no guard: planContainer, content, messageLabel and infoIcon must
     * all exist, which holds only after rebuild in QUERY_PROFILER mode.
     */
    public void showMessage(String message, Color color) {
        planContainer.setVisible(true);
        planContainer.getParent().layout(true, true);

        Display display = Display.getCurrent();

        content.setBackground(color);
        messageLabel.setBackground(color);
        infoIcon.setBackground(color);
        messageLabel.setForeground(display.getSystemColor(SWT.COLOR_BLACK));
        messageLabel.setText(message);
        content.layout(true, true);
    }

    protected void showJson() {
    	if (!AppInfo.checkFeature(getShell(), EditionFeature.VISUAL_EXPLAIN))
			return;
    	
        // With no result shown yet the click does nothing.
        if (explainResult != null)
            WidgetUtils.showDocument(getShell(), explainResult.getPlan());
    }

    /**
     * Shows a plan that was explained elsewhere, for the given query.
     */
    public void showPlan(DocsQuery query, ExplainResult plan) {
        // The query is stored before the result so a later run-full click reruns this same query.
        this.query = query;
        showResult(plan);
    }

    public void explain(DocsQuery query, ExplainMode mode) {
    	if (!AppInfo.checkFeature(getShell(), EditionFeature.VISUAL_EXPLAIN))
			return;
    	
        rebuild();
        
        // The pending request is cancelled before the query is replaced; should its callback still
        // arrive, the changed query makes it drop its result.
        cancelExplain();

        this.query = query;

        startExplain(mode);
    }

    private void startExplain(ExplainMode mode) {
        beginLoading();

        // Captured so the callback can tell whether explain was called again before it finished.
        DocsQuery currentQuery = query;

        // The display's asyncExec goes along with the callback, and the returned handle is kept
        // for cancelExplain.
        explainRequest = docsController.runAggregation(currentQuery, mode, getShell().getDisplay()::asyncExec, (ExplainResult result, Throwable err) -> {

            // Telemetry is logged before the disposed and stale checks, so every completed request
            // is counted, including ones whose result is dropped.
            if (err == null)
                Telemetry.INSTANCE.logExplainExecuted(mode);
            else
                Telemetry.INSTANCE.logExplainFailed(mode);

            if (this.isDisposed())
                return; // widget disposed

            if (currentQuery != query)
                return; // invalidated

            updateActions(result);

            if (err != null) {
                // An error caused by InterruptedException gets no dialog; any other error shows
                // details. Either way the previous result stays on the diagram.
                if (! (err.getCause() instanceof InterruptedException))
                    Dialogs.showErrorWithDetails(getShell(), "Explain failed", "Failed to determine query execution plan", err);

                return;
            }

            setResult(result);

            // notify if not running the full explain, but plan explain
            if (mode == ExplainMode.QUERY_PLANNER)
                noticeIfPlannerOnly();
        });
    }

    private void cancelExplain() {
        if (explainRequest == null)
            return;

        docsController.cancel(explainRequest);
        // Refreshes the actions and hides the progress panel before the handle is cleared.
        updateActions(null);
        explainRequest = null;
    }

    private void setResult(ExplainResult result) {
        // Kept for showJson and updateActions, then handed to the diagram, which exists only after
        // rebuild.
        this.explainResult = result;
        diagram.setResult(result);
    }
}
