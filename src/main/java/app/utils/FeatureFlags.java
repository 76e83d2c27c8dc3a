/*
 * Feature switches, each with a key and a default value, which comma-separated key=value lists can
 * override. At class load the policy settings are parsed first and the 3t.featureFlags system
 * property second, so a key set in both takes the property's value. isEnabled returns the override
 * when one exists, otherwise the default. Team sharing is additionally gated by the policy
 * setting, the app setting, the edition feature and an active sharing policy.
 */
package app.utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import t3.common.sharing.policy.SharingPolicy;
import t3.common.sharing.policy.SharingPolicyManager;
import app.utils.uuid.AppSettings;
import t3.utils.settings.PolicySettings;

/**
 * Feature flags with their keys and default values
 */
public enum FeatureFlags {

	/**
	 * Starred items
	 */
	STARRED_ITEMS("starredItems", false),

	/**
	 * Item annotations
	 */
	ITEM_ANNOTATIONS("itemAnnotations", true),

	/**
	 * Item aliases
	 */
	ITEM_ALIASES("itemAliases", true),

	/**
	 * Item labels
	 */
	ITEM_LABELS("itemLabels", false),

	/**
	 * Enable Multi-Script Mode in IntelliShell
	 */
	INTELLISHELL_MULTI_SCRIPT_MODE("imsm", false),

	/**
	 * Team sharing
	 */
	TEAM_SHARING("ts", true),

	/**
	 * Allow copying the connection password of a team sharing connection
	 */
	TEAM_SHARING_COPY_CONNECTION_PASSWORD("tsCopyPassword", false),

	/**
	 * Bookmark manager tab
	 */
	BOOKMARK_MANAGER_TAB("bmt", true),
	
	/**
	 * Shareable tasks
	 */
	SHAREABLE_TASKS("st", false);

	/**
	 * Filled once by the static block during class initialisation and only read afterwards.
	 */
	private static final Map<String, Boolean> flagValues = new HashMap<>();
	static {
		// policy settings
		parseFlags(com.google.common.base.Strings.nullToEmpty(PolicySettings.getFeatureFlags()));
		// system property
		parseFlags(com.google.common.base.Strings.nullToEmpty(System.getProperties().getProperty("3t.featureFlags")));
	}

	/**
	 * Example: "st=true,bad,bmt=TRUE" sets st and bmt to true and skips "bad", which has no equals
	 * sign. Boolean.valueOf ignores case and turns any other text, such as "yes", into false. Keys
	 * are not trimmed, so " st" after a space is a different key.
	 */
	private static void parseFlags(String flags) {
		Arrays.stream(flags.split(","))
			.filter(Predicate.not(String::isBlank))
			.forEach(item -> {
				// A limit of 2 keeps later equals signs in the value: "a=b=c" gives key a with
				// value "b=c", which parses as false.
				String[] parts = item.split("=", 2);
				if (parts.length == 2) {
					flagValues.put(parts[0], Boolean.valueOf(parts[1]));
				}
			});
	}

	private final String flagKey;
	private final boolean defaultValue;

	FeatureFlags(String flagKey, boolean defaultValue) {
		this.flagKey = flagKey;
		this.defaultValue = defaultValue;
	}

	/**
	 * For TEAM_SHARING the argument combines the app setting, the edition feature and an active
	 * sharing policy; every other flag passes true, which isEnabled(boolean) ignores for them.
	 */
	public boolean isEnabled() {
		if(this.equals(TEAM_SHARING)){
			SharingPolicy sharingPolicy = SharingPolicyManager.getInstance().getCurrentPolicy();
			return isEnabled(AppSettings.getInstance().isEnableTeamSharing() && AppInfo.hasFeature(EditionFeature.TEAM_SHARING)
					&& sharingPolicy != null && sharingPolicy.isActive()
			);
		}
		return isEnabled(true);
	}

	public boolean isEnabled(boolean alwaysEnabled) {
		if (this.equals(TEAM_SHARING)) {
			// The policy switch or a false argument disables team sharing even when an override
			// sets ts=true.
			if (PolicySettings.isTeamSharingDisabled() || !alwaysEnabled) {
				return false;
			}
		}
		// An override wins even when it is false and the default is true.
		if (flagValues.containsKey(flagKey)) {
			return flagValues.get(flagKey);
		}
		return defaultValue;
	}
}
