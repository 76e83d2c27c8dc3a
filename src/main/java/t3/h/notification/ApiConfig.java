/*
 * Reads three endpoint settings once, when the single constant is first used: each key comes from
 * a UTF-8 properties resource on the classpath, or from a built-in default when absent. The
 * getters drop a trailing slash so callers can join the API URL, base path and their own paths.
 */
package t3.h.notification;

import com.google.common.io.CharSource;
import com.google.common.io.Resources;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public enum ApiConfig {
    INSTANCE;

    private final String teamSharingApiUrl;
    private final String teamSharingNotificationUrl;
    private final String teamSharingApiBasePath;

    ApiConfig() {
        try {
            teamSharingApiUrl = fromFileOrDefault("api_url", "https://team-sharing-api-test.example/");
            teamSharingNotificationUrl = fromFileOrDefault("notification_url","https://team-sharing-notification-test.example/");
            teamSharingApiBasePath = fromFileOrDefault("api_base_path", "/TSObjects/v1");
        } catch (IOException e) {
            // An enum constant's construction cannot throw checked exceptions, so the IOException
            // is wrapped.
            throw new RuntimeException(e);
        }
    }

    private String fromFileOrDefault(String key, String defaultValue) throws IOException {
        // stripToNull turns blank values into null, so a line like "api_url=   " also falls back
        // to the default.
        return (String) ObjectUtils.defaultIfNull(getPropertyFromFile(key), defaultValue);
    }

    private String getPropertyFromFile(String propertyName) throws IOException {
        // The resource is reopened and parsed on each call, so construction reads it once per key.
        return StringUtils.stripToNull(loadPropertiesFileInResources("t3/teamsharing/api/teamsharing_api.properties").getProperty(propertyName));
    }

    public String getTeamSharingApiUrl() {
        return StringUtils.removeEnd(teamSharingApiUrl, "/");
    }

    public String getTeamSharingNotificationUrl() {
        return StringUtils.removeEnd(teamSharingNotificationUrl, "/");
    }

    public String getTeamSharingApiBasePath() {
        return StringUtils.removeEnd(teamSharingApiBasePath, "/");
    }

    private static Properties loadPropertiesFileInResources(String path) throws IOException {
        CharSource publicKeyFile = Resources.asCharSource(Resources.getResource(path), StandardCharsets.UTF_8);
        Properties properties = new Properties();

        try( Reader reader = publicKeyFile.openStream() ) {
            properties.load(reader);
        }

        return properties;
    }
}
