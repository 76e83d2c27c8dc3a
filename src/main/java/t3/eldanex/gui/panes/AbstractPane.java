package t3.eldanex.gui.panes;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;

import eldanex.gui.TabOpener;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

/**
 * Base of the sidebar's bottom panes: a top bar with the pane's title and tool items, the view
 * area that the pane fills, and a bottom bar. Keeps the splitter weights that the pane is shown
 * with.
 */
public abstract class AbstractPane extends Composite {

    protected final TabOpener appWindow;
    protected Composite topBar;
    protected Composite bottomBar;
    protected ToolBar toolBar;
    protected StackLayout stackLayout;
    private final Composite content;
    private final Composite viewArea;
    private int[] weights;

    public AbstractPane(Composite parent, int style, TabOpener owner) {
        super(parent, style);
        this.appWindow = owner;
        setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(0, 0).build());
        setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        content = new Composite(this, SWT.NONE);
        content.setLayout(GridLayoutBuilder.create().margins(0, 0).spacing(0, 0).build());
        content.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        topBar = new Composite(content, SWT.NONE);
        topBar.setLayout(GridLayoutBuilder.create().numColumns(2).extendedMargins(6, 2, 2, 2).build());
        topBar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        Label title = new Label(topBar, SWT.NONE);
        title.setText(getTitle());
        title.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        toolBar = new ToolBar(topBar, SWT.FLAT);
        createToolItems();

        viewArea = new Composite(content, SWT.NONE);
        viewArea.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        viewArea.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        bottomBar = new Composite(content, SWT.NONE);
        bottomBar.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
        bottomBar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).hint(-1, WidgetUtils.scaled(4)).build());

        initialize();
    }

    public abstract String getTitle();

    /**
     * Adds the pane's items to the top bar's tool bar.
     */
    public abstract void createToolItems();

    /**
     * Fills the view area.
     */
    public abstract void initialize();

    /**
     * The part of the pane that a floating window borrows while the sidebar is collapsed.
     */
    public Composite getContent() {
        return content;
    }

    public Composite getViewArea() {
        return viewArea;
    }

    public Composite getHost() {
        return viewArea;
    }

    public Composite getTopBar() {
        return topBar;
    }

    public Composite getBottomBar() {
        return bottomBar;
    }

    protected void addSpacer() {
        WidgetUtils.addSpacer(toolBar);
    }

    /**
     * The height that the bars and a few rows of the view area need.
     */
    public int getMinimumHeight() {
        return topBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).y + bottomBar.computeSize(SWT.DEFAULT, SWT.DEFAULT).y
                + WidgetUtils.scaled(60);
    }

    /**
     * The splitter weights last used with this pane, or null when there are none.
     */
    public int[] getWeights() {
        return weights;
    }

    public void setWeights(int[] weights) {
        this.weights = weights;
    }
}
