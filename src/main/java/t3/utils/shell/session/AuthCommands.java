/*
 * Builds the mongo shell JavaScript statement that authenticates a connection, choosing its form
 * from the connection's auth mechanism, and turns a failed authentication output into a message
 * for the user. Usernames, passwords and the Kerberos service name are escaped as JavaScript
 * strings before being placed inside double quotes. The SCRAM form calls db.auth on whatever
 * database the shell has selected, while the LDAP, Kerberos, X.509 and AWS forms authenticate
 * against the "$external" database through getSiblingDB. The shell session runs the statement from
 * getAuthCommand and passes its output to buildFailureMessage when the output does not show
 * success.
 */
package t3.utils.shell.session;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import app.utils.AppInfo;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.text.Escapers;

class AuthCommands {
    /**
     * SHA1 and SHA256 share the SCRAM form, and any mechanism not listed also falls back to it; a
     * null mechanism would throw NullPointerException from the enum switch.
     */
    public static String getAuthCommand(MongoConnectionInfo connectionInfo) {
        switch (connectionInfo.getAuthMechanism()) {
            case SHA1:
            case SHA256:
                return scramAuthCommand(connectionInfo);
            case LDAP:
                return ldapAuthCommand(connectionInfo);
            case KERBEROS:
                return kerberosAuthCommand(connectionInfo);
            case X509:
                return x509AuthCommand(connectionInfo);
            case MONGODB_AWS:
                return awsAuthCommand(connectionInfo);
            default:
                return scramAuthCommand(connectionInfo);
        }
    }

    private static String scramAuthCommand(MongoConnectionInfo connectionInfo) {
        return String.format("db.auth(\"%s\", \"%s\");",
                Escapers.JS_STRING.escape(connectionInfo.getUsername()),
                Escapers.JS_STRING.escape(connectionInfo.getSavedPassword().password()));
    }

    /**
     * LDAP authenticates with the PLAIN mechanism, so the saved password is placed in the command
     * text as given after escaping.
     */
    private static String ldapAuthCommand(MongoConnectionInfo connectionInfo) {
        return String.format("db.getSiblingDB(\"$external\").auth({mechanism: \"PLAIN\", user: \"%s\", pwd: \"%s\"});",
                Escapers.JS_STRING.escape(connectionInfo.getUsername()),
                Escapers.JS_STRING.escape(connectionInfo.getSavedPassword().password()));
    }

    /**
     * The arguments are collected in a list so the optional pwd entry can be left out without
     * leaving a stray comma; the order is mechanism, user, pwd when present, then serviceName, for
     * example auth({mechanism: "GSSAPI", user: "u", serviceName: "s"}) when no password is saved.
     */
    private static String kerberosAuthCommand(MongoConnectionInfo connectionInfo) {
        List<String> args = new ArrayList<>(4);
        args.add("mechanism: \"GSSAPI\"");
        args.add(String.format("user: \"%s\"", Escapers.JS_STRING.escape(connectionInfo.getUsername())));
        // The password is read as a char array through a callback, and a null or empty array
        // leaves the pwd entry out entirely.
        connectionInfo.getSavedPassword().withChars((Consumer<char[]>) p -> {
            // The password is only added when one is set.
            if (p != null && p.length > 0) {
                args.add(String.format("pwd: \"%s\"", Escapers.JS_STRING.escape(new String(p))));
            }
        });
        args.add(String.format("serviceName: \"%s\"", Escapers.JS_STRING.escape(connectionInfo.getKerberosServiceName())));
        return String.format("db.getSiblingDB(\"$external\").auth({%s})",
                String.join(", ", args));
    }

    /**
     * The username must be non-null because isEmpty is called on it; an empty name sends only the
     * mechanism and leaves the server to take the identity from the client certificate.
     */
    private static String x509AuthCommand(MongoConnectionInfo connectionInfo) {
        if (connectionInfo.getUsername().isEmpty()) {
            return "db.getSiblingDB(\"$external\").auth({mechanism: \"MONGODB-X509\"});";
        }

        return String.format("db.getSiblingDB(\"$external\").auth({mechanism: \"MONGODB-X509\", user: \"%s\"});",
                Escapers.JS_STRING.escape(connectionInfo.getUsername()));
    }

    private static String awsAuthCommand(MongoConnectionInfo connectionInfo) {
        return String.format("db.getSiblingDB(\"$external\").auth({mechanism: \"MONGODB-AWS\", user: \"%s\", pwd: \"%s\"});",
                Escapers.JS_STRING.escape(connectionInfo.getUsername()),
                Escapers.JS_STRING.escape(connectionInfo.getSavedPassword().password()));
    }

    /**
     * Starts every message with the same header and then picks exactly one explanation: the
     * external-auth branch is tested before the missing password branch, and that one before the
     * Kerberos hint, so an LDAP error containing "Unsupported mechanism" gets the shell-support
     * text and not the raw error.
     */
    public static String buildFailureMessage(MongoConnectionInfo connectionInfo, String errorMessage) {
        StringBuilder sb = new StringBuilder("Authentication Failed.\n\n");
        boolean externalAuth = false;
        boolean mainlyUsedByKerberos = false;
        switch (connectionInfo.getAuthMechanism()) {
            case KERBEROS:
                mainlyUsedByKerberos = true;
                // If it's Kerberos, it's also an external auth
            case LDAP:
                externalAuth = true;
                break;
            default:
                break;
        }
        // The checks are plain substring matches on the error text, applied only to LDAP and
        // Kerberos.
        if (externalAuth && (
                errorMessage.contains("Missing expected field \"mechanism\"") ||
                        errorMessage.contains("Unsupported mechanism") ||
                        errorMessage.contains("mechanism GSSAPI is not supported") ||
                        errorMessage.contains("mechanism support not"))) {
            sb.append("KERBEROS and LDAP authentication methods are not supported by the ")
                    .append("currently configured MongoDB Shell.")
                    .append("\n\n")
                    .append("Please configure ").append(AppInfo.getName()).append(" to use the ")
                    .append("Enterprise shell:")
                    .append("\n\n")
                    .append("You can download it at:\n")
                    .append("https://www.mongodb.com/download-center/enterprise");
        } else if (!connectionInfo.hasSavedPassword() && errorMessage.contains("Missing expected field \"pwd\""))
        {
            // Reached for any mechanism when no password is saved and the error mentions the
            // missing "pwd" field.
            sb.append("Password is explicitly required for an IntelliShell connection with the given authentication method " +
                    " and configuration.");
        } else if (mainlyUsedByKerberos) {
            // The OS login name comes from the user.name system property, and %n expands to the
            // platform line separator; the raw error is shown first, followed by the hint about
            // obtaining a ticket.
            sb.append(String.format("%s%n" +
                    "%n" +
                    "You are attempting to authenticate as '%s' but are logged in as '%s'." + "%n" +
                    "This mode is not supported in some configurations." + "%n" +
                    "%n" +
                    "You may need to explicitly obtain the Kerberos ticket for '%s'." + "%n" +
                    "Kerberos tickets can be obtained by using the 'kinit' or the 'klist' program from " +
                    "your shell or command line.",
                    errorMessage,
                    connectionInfo.getUsername(),
                    System.getProperty("user.name"),
                    connectionInfo.getUsername()));
        } else {
            // Any other failure shows the error text unchanged under the header.
            sb.append(errorMessage);
        }
        return sb.toString();
    }
}
