/*
 * Hosts the Action preview tab for a chosen history action, switching through a StackLayout
 * between a prompt panel and a documents view. Both children are created once in the constructor.
 * showControl only changes which one is on top and never disposes either, so the two states can
 * alternate any number of times. showPreview loads documents into the view and enables its
 * controls before bringing it forward.
 */
package t3.eldanex.gui.collectionhistory;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import eldanex.gui.TabOpener;
import app.utils.docsview.DocumentsView;
import app.utils.docsview.KeyBuilder;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import app.utils.uuid.AppSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.TabHost;
import t3.utils.widgets.WidgetUtils;

public class PreviewPanel extends Composite {

    private final StackLayout stack = new StackLayout();
    private final Composite emptyPanel;
    private final DocumentsView previewView;
    final CollectionViewer context;

    public PreviewPanel(CollectionViewer context, TabHost parent, int style) {
        super(parent, style);
        this.context = context;
        setLayout(stack);
        // Both children belong to this composite; the stack shows only the one set as topControl.
        previewView = createPreviewView(this);
        emptyPanel = createEmptyPanel(this);
        stack.topControl = emptyPanel;

        CTabItem tab = WidgetUtils.createTabItem(parent, SWT.NONE);
        tab.setText("Action preview");
        tab.setControl(this);

        // After selecting the new tab, the explicit notifyListeners call runs the host's Selection
        // listeners for this change, with a null event.
        parent.setSelection(tab);
        parent.notifyListeners(SWT.Selection, null);
    }

    public void showEmptyState() {
        showControl(emptyPanel);
    }

    /**
     * Documents are loaded and controls enabled before the view is brought to the top.
     */
    public void showPreview(List documents) {
        previewView.showDocuments(documents);
        previewView.setControlsEnabled(true);
        showControl(previewView);
    }

    private void showControl(Control control) {
        stack.topControl = control;
        layout(true, true);
    }

    /**
     * Builds the same kind of prompt as the conflicts tab, an info icon and a message centered
     * between grab-all spacers, but with zero margins and spacing.
     */
    private Composite createEmptyPanel(Composite parent) {
        Composite composite = new Composite(parent, SWT.V_SCROLL);
        composite.setLayout(GridLayoutBuilder.noMargins().numColumns(1)
                .equalWidth(false).margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).build());
        composite.setLayoutData(GridDataBuilder.fill().align(SWT.FILL, SWT.FILL)
                .span(1, 1).grab(true, true).build());
        composite.getVerticalBar().setVisible(false);

        Label topLabel = new Label(composite, SWT.NONE);
        topLabel.setLayoutData(
                GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

        Label imageLabel = new Label(composite, SWT.NONE);
        imageLabel.setImage(IconFactory.getImage(IconName.Info));
        imageLabel.setLayoutData(
                GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        imageLabel.setAlignment(SWT.CENTER);

        Label infoLabel = new Label(composite, SWT.WRAP);
        infoLabel.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER)
                .grab(true, false).build());
        infoLabel.setText("Please select an action from the list to see its preview.");
        infoLabel.setAlignment(SWT.CENTER);

        Label labelBottom = new Label(composite, SWT.NONE);
        labelBottom.setLayoutData(
                GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        return composite;
    }

    /**
     * The connection context comes from the current tab's service, and the initial view type and
     * page size are read from AppSettings when the view is created.
     */
    private DocumentsView createPreviewView(Composite parent) {
        return new PreviewDocumentsView(this, parent, KeyBuilder.DEFAULT,
                TabOpener.getCurrent().getMongoService(),
                AppSettings.getInstance().getDefaultDocumentsView(),
                AppSettings.getInstance().getInitNumDocsInDocsView());
    }

}
