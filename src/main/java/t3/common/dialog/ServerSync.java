package t3.common.dialog;

import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.license.account.SharingPolicy;
import t3.common.license.client.LicenseApiClient;
import t3.common.license.client.NotLoggedInException;
import t3.h.cache.SharedFolderCache;
import t3.utils.gui.dialogs.Dialogs;

/**
 * Keeps team sharing in step with the account service: refreshes the sharing state and asks the
 * user to verify the account's email address before a sharing feature is used.
 */
public class ServerSync {

	private ServerSync() {
	}

	/**
	 * Reads the sharing state of the account again and has the shared folders fetched anew.
	 */
	public static void refreshServerSync() {
		SharingPolicy.load();
		SharedFolderCache.INSTANCE.setCacheOutdated();
	}

	/**
	 * True when the feature may be used: the email address is verified, or the user asked for
	 * the verification email and has verified it since.
	 *
	 * @param action what the user wants to do, e.g. "use Team Sharing"
	 * @param place where the feature shows once verified, e.g. "Team Sharing tab"
	 */
	public static boolean confirmFeatureUse(Shell shell, String title, String action, String place) {
		if (SharingPolicy.isEmailVerified())
			return true;
		requestEmailVerification(shell, title, action, place);
		return SharingPolicy.isEmailVerified();
	}

	/**
	 * Offers to send the verification email and sends it through the account service.
	 */
	public static void requestEmailVerification(Shell shell, String title, String action, String place) {
		if (!MessageDialog.openQuestion(shell, title, "To " + action + ", you need to verify your email address.\n\n"
				+ "Send the verification email now?"))
			return;
		try {
			new LicenseApiClient().resendVerificationEmail(false);
			Dialogs.showInfo(shell, title, "The verification email has been sent. Once you have verified your address, "
					+ place + " will be available.");
		} catch (NotLoggedInException e) {
			Dialogs.showError(shell, title, "Please sign in to your account first.");
		} catch (IOException e) {
			Logger.error(e, "Could not request the verification email");
			Dialogs.showError(shell, title, "The verification email could not be sent: " + e.getMessage());
		}
	}
}
