package t3.utils.gui.a.d;

import app.utils.online.updates.UpdateManager;
import t3.eldanex.gui.onboarding.TabManager;

/**
 * Offers an available update to a commercial licence: download it, be reminded, or skip the
 * version.
 */
public class UpdateReadyDialog extends BaseNode {

    public UpdateReadyDialog(UpdateManager manager, String changelog, TabManager tabManager) {
        super(manager, changelog, "is available.", tabManager,
                DOWNLOAD, REMIND_ME_ON_NEXT_START, REMIND_ME_LATER, SKIP_THIS_VERSION);
    }
}
