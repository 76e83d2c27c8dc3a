package t3.eldanex.gui.notifications;

import t3.eldanex.gui.onboarding.TabManager;

/**
 * The main window's area for notifications and promotion banners.
 */
public interface NotificationArea extends TabManager {

    void show(Banner banner);

    void hide(Promotion promotion);
}
