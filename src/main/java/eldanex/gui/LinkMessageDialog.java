/*
 * Message dialog that adds a custom area holding one centered SWT Link whose visible text and href
 * are both the given URL. JFace calls createCustomArea while building the dialog, after the
 * constructor has stored url, so the link uses that value; clicks go to a SecurityLinkListener
 * given this dialog.
 */
package eldanex.gui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;

/**
 * A message dialog that shows a URL as a link below the message.
 */
class LinkMessageDialog extends MessageDialog {

    final String url;
    final TabOpener owner;

    LinkMessageDialog(TabOpener owner, Shell parentShell, String dialogTitle, Image dialogTitleImage, String dialogMessage, int dialogImageType, String[] buttonLabels, int defaultIndex, String url) {
        super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType, buttonLabels, defaultIndex);
        this.owner = owner;
        this.url = url;
    }

    protected Control createCustomArea(Composite parent) {
        Composite area = new Composite(parent, SWT.NONE);
        // Grabs horizontal space only, so the area stretches across the dialog without taking
        // extra height.
        area.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        area.setLayout(GridLayoutBuilder.create().build());
        Link link = new Link(area, SWT.NONE);
        link.setText("<a href=\"" + url + "\">" + url + "</a>");
        link.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).grab(true, false).build());
        link.addSelectionListener(new SecurityLinkListener(this));
        return area;
    }
}
