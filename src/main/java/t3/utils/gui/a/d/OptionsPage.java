package t3.utils.gui.a.d;

import app.utils.online.updates.UpdateManager;

/**
 * Offers a downloaded update to a non-commercial licence: install now or at the next start, or be
 * reminded later while the reminder allowance lasts.
 */
public class OptionsPage extends BaseNode {

    public OptionsPage(UpdateManager manager, String changelog) {
        super(manager, changelog, "has been downloaded and is ready to install.", null,
                canPostpone(manager)
                        ? new String[]{INSTALL_NOW, INSTALL_ON_NEXT_START, REMIND_ME_LATER}
                        : new String[]{INSTALL_NOW, INSTALL_ON_NEXT_START});
    }
}
