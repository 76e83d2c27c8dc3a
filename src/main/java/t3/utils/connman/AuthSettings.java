package t3.utils.connman;

import app.utils.connman.AuthMechanism;
import app.utils.connman.MongoConnectionInfo;

/**
 * The authentication part of a connection that the connection dialog hands to its AuthPanel: mode,
 * credentials, Kerberos details and the database visibility options.
 */
public class AuthSettings {

    private AuthMechanism authMechanism = AuthMechanism.DEFAULT;
    private String authDb = "";
    private String userName = "";
    private char[] password = new char[0];
    private String kerberosKdc = "";
    private String kerberosRealm = "";
    private String kerberosServiceName = MongoConnectionInfo.getDefaultAuthSourceName();
    private boolean kerberosHostnameCanonicalization;
    private String quickConnectShortcutName;
    private String[] hosts = new String[0];
    private boolean useSecureAuth;
    private boolean useSecureSession;

    public AuthSettings() {
    }

    public AuthSettings(MongoConnectionInfo connection) {
        this.authMechanism = connection.getAuthMechanism();
        this.authDb = connection.getUserDB();
        this.userName = connection.getUsername();
        var savedPassword = connection.getSavedPassword();
        if (savedPassword != null) {
            this.password = savedPassword.password().toCharArray();
        }
        this.kerberosKdc = connection.getKerberosKDC();
        this.kerberosRealm = connection.getKerberosRealm();
        this.kerberosServiceName = connection.getKerberosServiceName();
        this.kerberosHostnameCanonicalization = connection.isKerberosHostnameCanonicalization();
        this.quickConnectShortcutName = connection.getQuickConnectShortcutName();
        this.hosts = connection.getHosts();
        this.useSecureAuth = connection.isUseSecureAuth();
        this.useSecureSession = connection.isUseSecureSession();
    }

    public AuthMechanism getAuthMechanism() {
        return authMechanism;
    }

    public String getAuthDb() {
        return authDb;
    }

    public String getUserName() {
        return userName;
    }

    public char[] getPassword() {
        return password;
    }

    public String getKerberosKdc() {
        return kerberosKdc;
    }

    public String getKerberosRealm() {
        return kerberosRealm;
    }

    public String getKerberosServiceName() {
        return kerberosServiceName;
    }

    public boolean isKerberosHostnameCanonicalization() {
        return kerberosHostnameCanonicalization;
    }

    public String getQuickConnectShortcutName() {
        return quickConnectShortcutName;
    }

    public String[] getHosts() {
        return hosts;
    }

    public boolean isUseSecureAuth() {
        return useSecureAuth;
    }

    public boolean isUseSecureSession() {
        return useSecureSession;
    }
}
