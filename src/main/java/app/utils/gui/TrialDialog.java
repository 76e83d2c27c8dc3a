package app.utils.gui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import t3.common.license.LicenseChecker;
import eldanex.gui.TabOpener;
import app.utils.AppInfo;
import app.utils.EditionFeature;
import app.utils.LicenseType;
import t3.utils.widgets.WidgetUtils;

/**
 * Message dialog that offers to re-enable the trial when that is allowed, with clickable links in
 * the message.
 */
public class TrialDialog extends MessageDialog {

    /**
     * Creates a message dialog with the given title and message.
     *
     * @param parentShell        shell under which to create this dialog
     * @param dialogTitle        the dialog title, or <code>null</code> if none
     * @param dialogTitleImage   the dialog title image, or <code>null</code> if none
     * @param dialogMessage      the dialog message
     * @param dialogImageType    the dialog kind, one of the {@link MessageDialog} kinds
     * @param dialogButtonLabels an array of labels for the buttons in the button bar
     * @param defaultIndex       the index in the button label array of the default button
     */
    public TrialDialog(Shell parentShell,
                       String dialogTitle, Image dialogTitleImage, String dialogMessage,
                       int dialogImageType, String[] dialogButtonLabels, int defaultIndex) {
        super(parentShell, dialogTitle, dialogTitleImage, dialogMessage, dialogImageType,
                dialogButtonLabels, defaultIndex);
    }

    public static TrialResult showFeatureDialog(Shell shell, EditionFeature editionFeature) {
        return showTrialDialog(shell, getFeatureName(editionFeature), FeatureMessages.getMessage(editionFeature, "dialog"), editionFeature);
    }

    public static TrialResult showTrialDialog(Shell shell, String title, String message, EditionFeature editionFeature) {
        // Stays DIALOG_CLOSED unless the user chooses Re-enable Trial.
        TrialResult dialogRet = TrialResult.DIALOG_CLOSED;
        LicenseChecker licChecker = new LicenseChecker();

        if (licChecker.canReenableTrial()) {
            int evalDaysLeft = licChecker.getEvaluation().getDaysLeft();

            // Stays empty for license types other than CORE and PRO, leaving only the blank
            // separator lines after the message.
            String evaluation = "";

            LicenseType licenseType = AppInfo.getInstance().getLicenseType();
            if (LicenseType.CORE == licenseType) {
                evaluation = "You may still try our Pro and Ultimate features for " + evalDaysLeft
                        + " days by clicking on \"Re-enable Trial\".";
            } else if (LicenseType.PRO == licenseType) {
                evaluation = "You may still try our Ultimate features for " + evalDaysLeft
                        + " days by clicking on \"Re-enable Trial\".";
            }

            TrialDialog dialog = new TrialDialog(shell, title, null, message + "\n\n" + evaluation,
                    MessageDialog.INFORMATION, new String[]{"Re-enable Trial", "Close"}, 0);
            // Index 0 is the "Re-enable Trial" button; closing the dialog any other way returns a
            // different value.
            if (dialog.open() == 0) {
                licChecker.setTrialDisabled(false);
                // Features are refreshed and tabs rebuilt so the re-enabled trial takes effect at
                // once.
                AppInfo.reloadLicense();
                TabOpener tabOpener = TabOpener.getInstance();
                if (tabOpener != null) {
                    tabOpener.reinitialize();
                }
                dialogRet = TrialResult.TRIAL_REENABLED;
            }

        } else {
            // When the trial cannot be re-enabled, only an error dialog with Close is shown.
            new TrialDialog(shell, title, null, message,
                    MessageDialog.ERROR, new String[]{"Close"}, 0).open();
        }

        return dialogRet;
    }

    /**
     * The texts that tell which edition a feature needs; the kind names where the text is shown.
     */
    static final class FeatureMessages {

        private FeatureMessages() {
        }

        static String getMessage(EditionFeature editionFeature, String kind) {
            String text = editionFeature.getFeature() + " is available in "
                    + editionFeature.minimumEnablingEdition().getFullAppDisplayString() + " and above.";
            return "dialog".equals(kind) ? text + "\nYour current edition does not include it." : text;
        }
    }

    private static String getFeatureName(EditionFeature editionFeature) {
        return editionFeature.getFeature();
    }

    @Override
    protected Control createMessageArea(Composite composite) {
// create image
        Image image = getImage();
        if (image != null) {
            imageLabel = new Label(composite, SWT.NULL);
            image.setBackground(imageLabel.getBackground());
            imageLabel.setImage(image);
            GridDataFactory.fillDefaults()
                    .align(SWT.CENTER, SWT.BEGINNING).applyTo(imageLabel);
        }

// create message
        if (message != null) {
            // A Link replaces the plain label so markup links in the message can be clicked.
            Link link = new Link(composite, getMessageLabelStyle());
            link.setText(message);
            GridDataFactory.fillDefaults()
                    .align(SWT.FILL, SWT.BEGINNING).grab(true, false)
                    .hint(convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH), -1).
                    applyTo(link);
            WidgetUtils.addLinkListener(link);
        }
        return composite;
    }
}
