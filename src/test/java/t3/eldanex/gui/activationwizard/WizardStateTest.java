package t3.eldanex.gui.activationwizard;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.utils.AppInfo;

/**
 * The licence check at start and the wizard ask the same question: is an edition licensed. The
 * free edition in force is no licence.
 */
class WizardStateTest {

    @Test
    void freeEditionIsNoLicence() {
        assertTrue(AppInfo.getLicensedEdition().isNone());
        assertFalse(new WizardState().hasLicense);
    }
}
