package t3.common.cloud;

import org.pmw.tinylog.Logger;

import app.utils.AppInfo.BuildInfo;
import t3.eldanex.gui.notifications.NotificationArea;
import t3.eldanex.gui.notifications.Promotion;

/**
 * Stand-in for the promotion service, which is not rebuilt: it offers no promotions, so an update
 * only takes the service's promotion banner down from the notification area.
 */
public class PromotionBuilder {

	private final String appName;
	private final BuildInfo version;
	private final String clientId;

	public PromotionBuilder(String appName, BuildInfo version, String clientId) {
		this.appName = appName;
		this.version = version;
		this.clientId = clientId;
	}

	public void update(NotificationArea area) {
		Logger.debug("No promotions for {} {} (client {})", appName, version.asString(), clientId);
		area.hide(Promotion.SUMMER_SURVEY_PROMOTION);
	}
}
