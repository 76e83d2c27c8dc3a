package t3.features;

import java.security.Security;

import app.utils.AppInfo;
import app.utils.EditionFeature;

/**
 * Whether Kerberos authentication may be used: the edition in force must include it and the Java
 * runtime must offer a Kerberos GSS-API mechanism.
 */
public final class KerberosLinkListener {

    /** The object identifier of the Kerberos 5 GSS-API mechanism. */
    private static final String KERBEROS_MECHANISM = "GssApiMechanism.1.2.840.113554.1.2.2";

    private KerberosLinkListener() {
    }

    public static boolean isKerberosEnabled() {
        return AppInfo.hasFeature(EditionFeature.KERBEROS_AND_LDAP_AUTH);
    }

    public static boolean isKerberosAvailable() {
        return Security.getProviders(KERBEROS_MECHANISM) != null;
    }
}
