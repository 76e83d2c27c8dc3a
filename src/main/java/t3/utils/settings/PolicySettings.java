/*
 * Resolves policy values by checking sources in a fixed order: LocalRegistrySettings, then the
 * Windows current-user registry, then manifest attributes prefixed "Defaults-". The first source
 * holding a value wins, and the OrDefault helpers supply a fallback when none does. String
 * settings come from the manifest; getOrganizationName also checks LocalRegistrySettings first.
 * isTelemetryDisabled tests only whether a value exists, not what it is.
 */
package t3.utils.settings;

import java.util.jar.Attributes;

import javax.annotation.Nullable;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import app.utils.AppInfo;
import app.utils.uuid.AppSettings;
import t3.utils.registry.LocalRegistrySettings;

public class PolicySettings {
	
    public static String getOrganizationName() {
        // Empty registry strings fall through to the manifest, and an empty manifest value yields
        // null.
        String registryValue = LocalRegistrySettings.getRegistryString("OrganizationName");
        if (StringUtils.isNotEmpty(registryValue)) return registryValue;

        String policyValue = getStringSetting("OrganizationName");
        if (StringUtils.isNotEmpty(policyValue)) return policyValue;

        return null;
    }

    /**
     * True when either registry holds any DisableTelemetry value, even false. Otherwise the
     * manifest counts only when Enforce parses as true and DisableTelemetry is present in any
     * form.
     */
    public static boolean isTelemetryDisabled() {
        return LocalRegistrySettings.getRegistryBoolean("DisableTelemetry") != null
                || RegistrySettings.getRegistryBoolean("DisableTelemetry") != null
                || getParsedBooleanSettingOrDefault("Enforce", false) && getParsedBooleanSetting("DisableTelemetry") != null;
    }

    public static boolean isTelemetryDisabledByDefault() {
        // When no source sets the value, it defaults to the inverse of the app's
        // telemetry-on-by-default flag.
        return getBooleanSettingOrDefault("DisableTelemetry", !AppSettings.getInstance().isTelemetryEnabledByDefault());
    }

    public static boolean isTeamSharingDisabled() {
        return getBooleanSettingOrDefault("DisableTeamSharing", false);
    }

    @Nullable
    public static Boolean getManualUpdatesDisabled() {
        return getBooleanSetting("DisableManualUpdates");
    }

    @Nullable
    public static Boolean getAutomaticUpdatesDisabled() {
        return getBooleanSetting("DisableAutomaticUpdates");
    }

    public static boolean isShowPasswordDisabled() {
        return getBooleanSettingOrDefault("DisableShowPassword", false);
    }

    public static boolean isAuditLogEnabled() {
        return getBooleanSettingOrDefault("WriteAuditLog", false);
    }

    public static boolean isTls12Enforced() {
        return getBooleanSettingOrDefault("EnforceTlsVersion1_2", false);
    }

    @Nullable
    public static String getSsoDomain() {
        return getStringSetting("SSODomain");
    }

    /**
     * An empty manifest value becomes null; getStringSetting already maps missing and "null"
     * values to null.
     */
    public static String getFeatureFlags() {
        String featureFlags = getStringSetting("FeatureFlags");
        if (StringUtils.isNotEmpty(featureFlags)) return featureFlags;
        return null;
    }

    @Nullable
    private static Boolean getBooleanSetting(String name) {
        Boolean registryValue = LocalRegistrySettings.getRegistryBoolean(name);
        if (registryValue != null) return registryValue;

        Boolean registrySettingsValue = RegistrySettings.getRegistryBoolean(name);
        if (registrySettingsValue != null) return registrySettingsValue;

        return getParsedBooleanSetting(name);
    }

    private static boolean getBooleanSettingOrDefault(String name, boolean defaultValue) {
        // The fallback is never null, so the cast unboxes without risk of a NullPointerException.
        return (boolean) ObjectUtils.defaultIfNull(getBooleanSetting(name), defaultValue);
    }

    // Reads a "Defaults-" entry from the manifest attributes.
    private static String getStringSetting(String name) {
        Attributes attributes = AppInfo.getInstance().getManifestAttributes();
        if (attributes == null) return null;

        String value = attributes.getValue("Defaults-" + name);
        // The literal text "null" counts as unset, like a missing attribute.
        if (value == null || "null".equals(value)) return null;

        return value;
    }

    @Nullable
    private static Boolean getParsedBooleanSetting(String name) {
        String value = getStringSetting(name);
        // parseBoolean is true only for "true" in any letter case; any other text, such as "yes",
        // gives false rather than null.
        if (value != null) return Boolean.parseBoolean(value);
        return null;
    }

    private static boolean getParsedBooleanSettingOrDefault(String name, boolean defaultValue) {
        // Reads only the manifest, skipping both registries.
        return (boolean) ObjectUtils.defaultIfNull(getParsedBooleanSetting(name), defaultValue);
    }
    
}
