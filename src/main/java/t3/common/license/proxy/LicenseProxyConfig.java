package t3.common.license.proxy;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import t3.common.net.proxy.ProxyMode;
import t3.utils.crypto.passwords.Credentials2;

/**
 * The proxy that requests to the licence portal use when the settings give it one of its own: how
 * the proxy is found and the basic auth credentials sent to it. Kept in the settings as a map.
 */
public class LicenseProxyConfig {

    private static final String KEY_SELECTION_METHOD = "selectionMethod";
    private static final String KEY_USERNAME = "basicAuthUsername";
    private static final String KEY_PASSWORD = "basicAuthPassword";

    private ProxyMode proxyType = ProxyMode.SYSTEM;
    private String username = "";
    private Credentials2 credentials = new Credentials2();

    public ProxyMode getProxyType() {
        return proxyType;
    }

    public void setProxyType(ProxyMode proxyType) {
        this.proxyType = proxyType == null ? ProxyMode.SYSTEM : proxyType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username == null ? "" : username;
    }

    public Credentials2 getCredentials() {
        return credentials;
    }

    public void setCredentials(Credentials2 credentials) {
        this.credentials = credentials == null ? new Credentials2() : credentials;
    }

    /** The settings map; the password stays encrypted, as its Base64 IV and cipher text. */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_SELECTION_METHOD, proxyType.name());
        map.put(KEY_USERNAME, username);
        byte[] iv = credentials.getIv();
        map.put(KEY_PASSWORD, (iv == null ? "" : Base64.getEncoder().encodeToString(iv)) + ":"
                + Base64.getEncoder().encodeToString(credentials.getEncrypted()));
        return map;
    }

    /** The config a settings map holds; absent or unknown entries keep the defaults. */
    public static LicenseProxyConfig fromMap(Map map) {
        LicenseProxyConfig config = new LicenseProxyConfig();
        if (map == null) {
            return config;
        }
        Object method = map.get(KEY_SELECTION_METHOD);
        if (method != null) {
            try {
                config.setProxyType(ProxyMode.valueOf(method.toString()));
            } catch (IllegalArgumentException e) {
                // An unknown mode keeps the system proxy.
            }
        }
        Object user = map.get(KEY_USERNAME);
        config.setUsername(user == null ? "" : user.toString());
        Object password = map.get(KEY_PASSWORD);
        if (password != null) {
            String text = password.toString();
            int colon = text.indexOf(':');
            if (colon >= 0) {
                String ivText = text.substring(0, colon);
                config.setCredentials(new Credentials2(Base64.getDecoder().decode(text.substring(colon + 1)),
                        ivText.isEmpty() ? null : Base64.getDecoder().decode(ivText)));
            }
        }
        return config;
    }
}
