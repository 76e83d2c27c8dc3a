package t3.utils.gui.dialogs;

import t3.utils.widgets.GridDataBuilder;
import static t3.utils.widgets.WidgetUtils.scaleHeight;
import static t3.utils.widgets.WidgetUtils.scaleWidth;

import com.google.common.base.Strings;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import app.utils.DocUrls;
import app.utils.Platform;
import app.utils.gui.ImageLoader;
import app.utils.gui.LicenseAgreementPanel;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.ItemListView;

/**
 * About dialog with an "About" page and a "License Agreement" page.
 */
public class AboutDialog extends Dialog {

    protected Shell shell;

    /**
     * Used both as the shell text, with an "About " prefix, and as the title label on the About
     * page.
     */
    private final String title = AppInfo.getName() + " for MongoDB";
    private final String appVersion;
    private final Image icon;

    public AboutDialog(Shell shell, String version) {
        super(shell);
        this.appVersion = version;

        // Picks the "mac" icon folder on macOS and "windows" on every other platform, so Linux
        // also gets the windows icon; the image is kept for createAboutPage.
        icon = ImageLoader.load("t3/eldanex/icons/" + (Platform.isMac() ? "mac" : "windows") + "/256.png");
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("About " + title);
    }

    @Override
    protected boolean isResizable() {
        return false;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);

        final int margin = 10;
        container.setLayout(GridLayoutBuilder.create().margins(margin, margin).build());

        // The false flag is passed as given to ItemListView; each page below is created with the
        // list view as its parent before it is added.
        ItemListView listView = new ItemListView(container, false);
        listView.setLayoutData(GridDataBuilder.fill().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());

        // Pages are added in this order, so About comes before License Agreement in the list.
        listView.addItemAtEnd("About", createAboutPage(listView));
        listView.addItemAtEnd("License Agreement", createLicensePage(listView));

        return container;
    }

    private Composite createAboutPage(Composite parent) {
        Composite result = new Composite(parent, SWT.NONE);
        result.setLayout(GridLayoutBuilder.create().numColumns(1).equalWidth(false).build());

        Label imgLabel = new Label(result, SWT.NONE);
        imgLabel.setImage(icon);
        imgLabel.setLayoutData(GridDataBuilder.fill().align(SWT.CENTER, SWT.FILL)
                .build());

        Label lbTitle = new Label(result, SWT.CENTER | SWT.WRAP);
        lbTitle.setLayoutData(GridDataBuilder.fill().align(SWT.CENTER, SWT.BOTTOM)
                .build());
        // SWT labels treat a single '&' as a mnemonic marker, so each one is doubled to show it
        // literally.
        lbTitle.setText(Strings.nullToEmpty(title).replaceAll("&", "&&")
                + " " + appVersion);

        Link lnWebsite = new Link(result, SWT.NONE);
        lnWebsite.setText("\u00A9 2023"
                + " Acme Example Corp. <a href=\"#internal-link\">"
                + DocUrls.WEBSITE + "</a>");
        lnWebsite.setLayoutData(GridDataBuilder.create().grab(true, false)
                .align(SWT.CENTER, SWT.CENTER).build());
        // The link text wraps DocUrls.WEBSITE in an anchor, and this listener reacts when that
        // anchor is selected.
        lnWebsite.addSelectionListener(new WebsiteLinkListener(this));

        return result;
    }

    private Composite createLicensePage(Composite parent) {
        Composite result = new Composite(parent, SWT.NONE);
        result.setLayoutData(GridDataBuilder.fill().align(SWT.FILL, SWT.FILL)
                .grab(true, true)
                .build());
        result.setLayout(
                GridLayoutBuilder.create().numColumns(2).equalWidth(false).
                        build());

        // The panel is a shared instance that fills this composite with its own content, laid out
        // in the two columns set above.
        LicenseAgreementPanel.getInstance().createContent(result);

        return result;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }

    @Override
    protected Point getInitialSize() {
        // Width is 600 scaled units on every platform; height is 450 on macOS and 475 elsewhere,
        // both scaled by WidgetUtils.
        int height = Platform.isMac() ? 450 : 475;
        return new Point(scaleWidth(600), scaleHeight(height));
    }
}
