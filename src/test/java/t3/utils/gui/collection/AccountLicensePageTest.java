package t3.utils.gui.collection;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.gui.license.AccountInfo;

/**
 * Help > My License with nobody signed in: the page hands the licence summary to the profile
 * selector, which the preferences dialog casts to AccountInfo.
 */
class AccountLicensePageTest {

    @Test
    void nobodySignedInGivesTheLicenceSummary() {
        Shell shell = new Shell(Display.getDefault());
        try {
            List<Object> given = new ArrayList<>();
            new AccountLicensePage(shell, given::add, () -> { });

            AccountInfo summary = assertInstanceOf(AccountInfo.class, given.get(0));
            assertFalse(summary.isSignedIn());
        } finally {
            shell.dispose();
        }
    }
}
