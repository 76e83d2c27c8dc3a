/*
 * Composite with a toolbar strip on top and a content area that fills the remaining space. The
 * constructor builds the toolbar, applies widget defaults, creates the content composite and, when
 * init is true, calls initContent. Subclasses add controls through the no-op hooks onToolbarBuilt,
 * initContent and refresh.
 */
package app.utils.docsview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

public class ToolbarComposite extends Composite {
    protected ToolBar toolBar;
    protected Composite content;
    protected Composite toolbarHolder;

    protected ToolbarComposite(final Composite composite, final boolean init) {
        super(composite, 0);
        this.setLayout(GridLayoutBuilder.fillDefaults().build());
        // Both hooks run inside this constructor, before a subclass's own fields are assigned.
        // Passing false for init skips initContent here.
        this.buildToolbar(this);
        WidgetUtils.applyDefaults(this);
        (this.content = new Composite(this, 0)).setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        if (init) {
            this.initContent();
        }
    }

    /**
     * The holder has 8 columns for the toolbar and extra controls.
     */
    protected void buildToolbar(final Composite composite) {
        (this.toolbarHolder = new Composite(composite, 0)).setLayout(GridLayoutBuilder.create().numColumns(8).equalWidth(false).margins(5, 0).spacing(5, 5).build());
        // The holder grabs horizontal space only, so the content below gets all the extra height.
        this.toolbarHolder.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).build());
        this.toolBar = (ToolBar) WidgetFactory.toolBarFactory.create(this.toolbarHolder);
        this.toolBar.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
        // Called after toolBar is assigned, so overrides can add items to it.
        this.onToolbarBuilt();
    }

    protected void onToolbarBuilt() {
    }

    public void refresh() {
    }

    protected void initContent() {
    }

    @Override
    public void setBackground(final Color color) {
        super.setBackground(color);
        // Each child is checked for disposal, so recolouring after partial disposal still updates
        // the children that remain.
        if (!WidgetUtils.isDisposed(this.toolbarHolder)) {
            this.toolbarHolder.setBackground(color);
        }
        if (!WidgetUtils.isDisposed(this.toolBar)) {
            this.toolBar.setBackground(color);
        }
        if (!WidgetUtils.isDisposed(this.content)) {
            this.content.setBackground(color);
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        // Only the toolbar is passed the flag explicitly, in addition to the composite itself.
        this.toolBar.setEnabled(enabled);
    }
}
