/*
 * Maps authentication mechanisms between lowercase short names, display labels and the bracketed
 * tags found in a connection's auth string. Whenever a value is not recognized, it falls back to
 * DEFAULT. Display labels can carry an enterprise-license suffix for the mechanisms that need one.
 */
package app.utils.connman;

import org.apache.commons.lang3.StringUtils;

import t3.common.license.LicenseInfo;
import app.utils.AppInfo;
import app.utils.LicenseType;

public enum AuthMechanism {
    NONE("none", "None"),
    SHA256("sha256", "Basic (SCRAM-SHA-256)"),
    SHA1("normal", "Legacy (SCRAM-SHA-1)"),
    X509("x509", "X.509"),
    KERBEROS("kerberos", "Kerberos (GSSAPI)"),
    LDAP("ldap", "LDAP (PLAIN)"),
    MONGODB_AWS("iam", "AWS Identity and Access Management (IAM)");

    /**
     * The fallback that both lookups return and that isDefault compares against.
     */
    public static AuthMechanism DEFAULT = NONE;

    private final String name;
    private final String displayName;

    AuthMechanism(String name, String displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    /**
     * Lowercases the input and compares it with each short name, not with the constant name. For
     * example, "SHA256" becomes "sha256" and matches, but "SHA1" matches nothing and gives
     * DEFAULT, since SHA1's short name is "normal". A null input throws on toLowerCase.
     */
    public static AuthMechanism fromString(String search) {
        String name = search.toLowerCase();
        for (AuthMechanism mechanism : AuthMechanism.values()) {
            if (mechanism.name.equals(name)) {
                return mechanism;
            }
        }
        return DEFAULT;
    }

    /**
     * Tags are tested in order, so a string holding both "[LDAP] " and " @ " gives LDAP. The " @ "
     * test applies only when no tag is present, and null or blank input gives DEFAULT.
     */
    public static AuthMechanism fromAuthString(String authStr) {
        if (StringUtils.isBlank(authStr)) {
            return DEFAULT;
        } else if (authStr.contains("[Kerberos] ")) {
            return KERBEROS;
        } else if (authStr.contains("[LDAP] ")) {
            return LDAP;
        } else if (authStr.contains("[X.509] ")) {
            return X509;
        } else if (authStr.contains("[IAM] ")) {
            return MONGODB_AWS;
        } else if (authStr.contains(" @ ")) {
            return SHA256;
        } else {
            return DEFAULT;
        }
    }

    public boolean isDefault() {
        return this == DEFAULT;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Kerberos, LDAP and IAM get the enterprise edition suffix unless the current license is
     * enterprise. Every other mechanism returns its plain display name.
     */
    public String getDisplayNameWithLicenseRestriction() {
        LicenseInfo licenseInfo = AppInfo.getLicenseInfo();
        boolean isEnterpriseLicRestrictedMethod = (this == MONGODB_AWS) || (this == LDAP) || (this == KERBEROS);
        if (isEnterpriseLicRestrictedMethod && !licenseInfo.isEnterprise()) {
            return getDisplayName() + " - Acme Client " + LicenseType.ENTERPRISE.displayString();
        } else {
            return getDisplayName();
        }
    }
}
