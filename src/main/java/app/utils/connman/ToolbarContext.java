package app.utils.connman;

import org.eclipse.swt.widgets.Shell;

import t3.model.ItemRecord;
import app.utils.AppInfo;
import app.utils.EditionFeature;
import app.utils.gui.TrialDialog;
import app.utils.gui.TrialResult;

/**
 * Blocks the entries of an SQL connection manager panel while the license lacks the edition
 * feature that the panel's kind of use needs, and offers that feature's trial dialog instead.
 */
public class ToolbarContext extends ConnectionFilter {

    private final ConnectionKind mode;

    public ToolbarContext(ConnectionKind mode) {
        this.mode = mode;
    }

    /** Opening SQL connections from a panel of any kind needs SQL import, as openConnection checks. */
    private EditionFeature getFeature() {
        switch (mode) {
            case OTHER:
            default:
                return EditionFeature.SQL_IMPORT;
        }
    }

    @Override
    public boolean isBlocked(ItemRecord record) {
        return !AppInfo.hasFeature(getFeature());
    }

    @Override
    public void resolveBlock(Shell shell, ItemRecord record) {
        final TrialResult result = TrialDialog.showFeatureDialog(shell, getFeature());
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
        return isBlocked(record) ? getFeature().getFeature() + " is not supported by your license." : null;
    }
}
