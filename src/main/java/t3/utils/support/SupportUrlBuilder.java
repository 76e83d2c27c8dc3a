/*
 * Builds the support page link with prefilled query parameters. buildSupportUrl starts from the
 * base support URL and adds contact details, edition, version, OS and priority flag, each through
 * addParam, which drops blank values. create wraps that result, the with methods add where in the
 * app the link came from, and build returns the text. Every getter asks AppInfo for the current
 * license again on each call.
 */
package t3.utils.support;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.common.auth.AccountDetails;
import t3.common.auth.AuthManager;
import t3.common.license.LicenseInfo;
import t3.common.license.TrialLicense;
import t3.common.edition.FreeEdition;
import t3.common.license.subscription.AlwaysShowAuthDbListener;
import t3.common.license.subscription.SubscriptionLicense;
import app.utils.AppInfo;
import app.utils.DocUrls;
import app.utils.Platform;
import app.utils.uuid.AppSettings;

public class SupportUrlBuilder {
	/**
	 * Current URL, replaced by a new DocUrls each time a parameter is added.
	 */
	private DocUrls url;

	private SupportUrlBuilder() {
	}

	/** A builder of the support link, which names where in the application it was opened. */
	public static SupportUrlBuilder create() {
		SupportUrlBuilder builder = new SupportUrlBuilder();
		builder.url = buildSupportUrl();
		return builder;
	}

	public SupportUrlBuilder withDialog(String dialog) {
		// A blank dialog leaves the URL unchanged; the same holds for element and action.
		url = addParam(url, "dialog", dialog);
		return this;
	}

	public SupportUrlBuilder withElement(String element) {
		url = addParam(url, "element", element);
		return this;
	}

	public SupportUrlBuilder withAction(String action) {
		url = addParam(url, "action", action);
		return this;
	}

	public String build() {
		return url.getUrl();
	}

	public static DocUrls buildSupportUrl() {
		DocUrls url = DocUrls.SUPPORT_URL;
		url = addParam(url, "email", SupportUrlBuilder.getEmail());
		url = addParam(url, "company", SupportUrlBuilder.getCompany());
		url = addParam(url, "firstname", SupportUrlBuilder.getFirstName());
		url = addParam(url, "lastname", SupportUrlBuilder.getLastName());

		url = addParam(url, "TICKET.studio_3t_edition", SupportUrlBuilder.getStudioEdition());
		url = addParam(url, "TICKET.studio_3t_version", SupportUrlBuilder.getStudioVersion());
		url = addParam(url, "TICKET.operating_system", SupportUrlBuilder.getOperatingSystem());
		url = addParam(url, "TICKET.priority_support",
				SupportUrlBuilder.getPrioritySupport());

		Logger.debug("Generated url:" + url.getUrl());
		return url;
	}

	private static DocUrls addParam(DocUrls url, String key, String value) {
		Objects.requireNonNull(url);
		if (StringUtils.isBlank(key) || StringUtils.isBlank(value)) {
			Logger.debug("key or value is blank to generate query param for tech support url");
			return url;
		}
		// Builds a new DocUrls from the current URL text before adding the parameter, rather than
		// calling withParam on the one passed in.
		return new DocUrls(url.getUrl()).withParam(key, value);
	}

	private static String getEmail() {
		// Unlicensed users get no email, so the parameter is left out.
		if (isUnlicensed()) {
			return null;
		}

		if (isSubscriptionLicense()) {
			return AppSettings.getInstance().getUserEmail();
		}

		// Other licenses use the signed-in account's email, or none when there are no account
		// details.
		AuthManager manager = new AuthManager();
		AccountDetails details = manager.getAccountDetails();

		String email = null;
		if (details != null) {
			email = details.getEmail();
		}
		return email;
	}

	private static String getCompany() {
		if (isUnlicensed()) {
			return null;
		}

		if (isSubscriptionLicense()) {
			// The cast relies on the subscription check just above.
			SubscriptionLicense subscription = (SubscriptionLicense) getLicense();
			return subscription.getCompany();
		}
		return null;
	}

	private static String getFirstName() {
		if (isUnlicensed()) {
			return null;
		}

		if (isSubscriptionLicense()) {
			return AppSettings.getInstance().getUserFirstName();
		}

		return null;
	}

	private static String getLastName() {
		if (isUnlicensed()) {
			return null;
		}

		if (isSubscriptionLicense()) {
			return AppSettings.getInstance().getUserLastName();
		}

		return null;
	}

	private static String getStudioEdition() {
		if (isUnlicensed()) {
			return null;
		}

		LicenseInfo license = getLicense();
		return license.getEdition().toString();
	}

	private static String getStudioVersion() {
		return AppInfo.getBuild().getVersionString();
	}

	private static String getOperatingSystem() {
		// Example: a platform name such as LINUX becomes "Linux". A name of "other" logs a warning
		// and omits the parameter.
		String os = Platform.get().name().toLowerCase();
		if ("other".equals(os)) {
			Logger.warn("os name not found");
			return null;
		}
		return StringUtils.capitalize(os);
	}

	private static String getPrioritySupport() {
		if (isUnlicensed()) {
			return null;
		}

		if (isSubscriptionLicense()) {
			SubscriptionLicense subscriptionLicense = (SubscriptionLicense) getLicense();
			// Sends "true" only for a subscription with the priority level; otherwise the
			// parameter is omitted.
			if (AlwaysShowAuthDbListener.PRIORITY.equals(subscriptionLicense.getPriority())) {
				return Boolean.TRUE.toString();
			}
		}

		return null;
	}

	private static boolean isSubscriptionLicense() {
		return getLicense() instanceof SubscriptionLicense;
	}

	private static LicenseInfo getLicense() {
		return AppInfo.getLicenseInfo();
	}

	private static boolean isUnlicensed() {
		if (getLicense().isUnlicensed()) {
			return true;
		} else if (!(getLicense() instanceof TrialLicense) && !(getLicense() instanceof FreeEdition)) {
			return true;
		}
		return false;
	}
}
