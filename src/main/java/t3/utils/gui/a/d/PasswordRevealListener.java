package t3.utils.gui.a.d;

import app.utils.online.updates.UpdateManager;
import t3.eldanex.gui.onboarding.TabManager;

/**
 * Offers an available update to a non-commercial licence: download it, or be reminded while the
 * reminder allowance lasts.
 */
public class PasswordRevealListener extends BaseNode {

    public PasswordRevealListener(UpdateManager manager, String changelog, TabManager tabManager) {
        super(manager, changelog, "is available.", tabManager,
                canPostpone(manager)
                        ? new String[]{DOWNLOAD, REMIND_ME_ON_NEXT_START, REMIND_ME_LATER}
                        : new String[]{DOWNLOAD});
    }
}
