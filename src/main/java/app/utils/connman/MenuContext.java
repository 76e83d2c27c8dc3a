package app.utils.connman;

import java.util.Map;

import org.eclipse.swt.widgets.Shell;

import t3.model.ItemRecord;
import app.utils.AppInfo;
import app.utils.EditionFeature;
import app.utils.gui.TrialDialog;
import app.utils.gui.TrialResult;

/**
 * Blocks the entries of an SQL connection manager panel whose authentication (Kerberos, LDAP)
 * needs an edition feature the license lacks, and offers that feature's trial dialog instead.
 */
public class MenuContext extends ConnectionFilter {

    private static final Map<AuthMechanism, EditionFeature> AUTH_FEATURES = Map.of(
            AuthMechanism.KERBEROS, EditionFeature.KERBEROS_AND_LDAP_AUTH,
            AuthMechanism.LDAP, EditionFeature.KERBEROS_AND_LDAP_AUTH);

    /** The authentication gate is the same in panels of every kind. */
    public MenuContext(ConnectionKind mode) {
    }

    private static EditionFeature getFeature(ItemRecord record) {
        return AUTH_FEATURES.get(AuthMechanism.fromAuthString(record.getAuth().getAuthString()));
    }

    @Override
    public boolean isBlocked(ItemRecord record) {
        EditionFeature feature = getFeature(record);
        return feature != null && !AppInfo.hasFeature(feature);
    }

    @Override
    public void resolveBlock(Shell shell, ItemRecord record) {
        final TrialResult result = TrialDialog.showFeatureDialog(shell, getFeature(record));
        // A renewed or re-enabled trial may lift the block, so the panel is drawn again.
        if (result == TrialResult.RENEW_TRIAL_FINISHED || result == TrialResult.TRIAL_REENABLED) {
            ConnectionManagerDialog panel = SqlConnectionHandler.getInstance().getChildPanel();
            if (panel != null) {
                panel.refreshTree();
            }
        }
    }

    @Override
    public String getBlockMessage(ItemRecord record) {
        if (!isBlocked(record)) {
            return null;
        }
        return AuthMechanism.fromAuthString(record.getAuth().getAuthString()).getDisplayName()
                + " is not supported by your license.";
    }
}
