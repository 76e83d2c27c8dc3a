package t3.utils.gui.a.d;

import app.utils.online.updates.UpdateManager;

/**
 * Offers a downloaded update to a commercial licence: install now or at the next start, be
 * reminded later, or skip the version.
 */
public class ScheduledUpdateDialog extends BaseNode {

    public ScheduledUpdateDialog(UpdateManager manager, String changelog) {
        super(manager, changelog, "has been downloaded and is ready to install.", null,
                INSTALL_NOW, INSTALL_ON_NEXT_START, REMIND_ME_LATER, SKIP_THIS_VERSION);
    }
}
