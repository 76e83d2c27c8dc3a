package app.utils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Web addresses the program opens in the browser: its own pages, under a base address that the
 * setting acme.web.url can change, and the MongoDB manuals. Campaign parameters are added with the
 * with* methods, each giving a new address.
 */
public class DocUrls {

    private static final String BASE = System.getProperty("acme.web.url", "https://acme-workbench.example");
    private static final String MONGO_MANUAL = "https://www.mongodb.com/docs/manual/";

    public static final String SUPPORT_EMAIL = "support@acme-workbench.example";

    public static final DocUrls WEBSITE = page("");
    public static final DocUrls docsUrl = page("docs/");
    public static final DocUrls HELP_PAGE = page("docs/");
    public static final DocUrls GETTING_STARTED = page("docs/getting-started/");
    public static final DocUrls KNOWLEDGE_BASE = page("knowledge-base/");
    public static final DocUrls LICENSE_SETUP = page("docs/license-setup/");
    public static final DocUrls QUERY_WITH_SQL = page("docs/sql-query/");
    public static final DocUrls SQL_TUTORIAL = page("docs/sql-query/tutorial/");
    public static final DocUrls MIGRATION_FROM_SQL = page("docs/sql-to-mongodb-migration/");
    public static final DocUrls SHELL_METHODS = page("docs/intellishell/shell-methods/");
    public static final DocUrls SEEDLIST_HELP = page("docs/connect/dns-seedlist/");
    public static final DocUrls MONGO_ATLAS = page("docs/connect/atlas/");
    public static final DocUrls ACTIVATION_TROUBLESHOOTING = page("docs/activation-troubleshooting/");
    public static final DocUrls uuidBlogUrl = page("blog/legacy-uuid/");
    public static final DocUrls SUPPORT = page("support/");
    public static final DocUrls SUPPORT_URL = page("support/ticket/");
    public static final DocUrls CONTACT_SUPPORT = page("support/contact/");
    public static final DocUrls CONTACT_SUPPORT_URL = CONTACT_SUPPORT;
    public static final DocUrls FEATURE_REQUEST = page("feedback/feature-request/");
    public static final DocUrls FEEDBACK = page("feedback/");
    public static final DocUrls COMPARE_EDITIONS = page("editions/");
    public static final DocUrls EDITION_COMPARISON = COMPARE_EDITIONS;
    public static final DocUrls BUY_LICENSE = page("buy/");
    public static final DocUrls BUY_PAGE = BUY_LICENSE;
    public static final DocUrls PURCHASE = BUY_LICENSE;
    public static final DocUrls PURCHASE_LICENSE_URL = BUY_LICENSE;
    public static final DocUrls UPGRADE = page("buy/upgrade/");
    public static final DocUrls UPGRADE_LICENSE = page("buy/upgrade/ultimate/");
    public static final DocUrls PRO_UPGRADE = page("buy/upgrade/pro/");
    public static final DocUrls RENEW = page("buy/renew/");
    public static final DocUrls RENEW_DEFAULT = page("buy/renew/?edition=basic");
    public static final DocUrls RENEW_DEFAULT_EXPIRED = page("buy/renew/?edition=basic&expired=true");
    public static final DocUrls RENEW_MONTHLY = page("buy/renew/?edition=monthly");
    public static final DocUrls RENEW_MONTHLY_EXPIRED = page("buy/renew/?edition=monthly&expired=true");
    public static final DocUrls RENEW_PRO = page("buy/renew/?edition=pro");
    public static final DocUrls RENEW_PRO_EXPIRED = page("buy/renew/?edition=pro&expired=true");
    public static final DocUrls RENEW_ULTIMATE = page("buy/renew/?edition=ultimate");
    public static final DocUrls RENEW_ULTIMATE_EXPIRED = page("buy/renew/?edition=ultimate&expired=true");
    public static final DocUrls LICENSE_MANAGER = page("account/licenses/");
    public static final DocUrls salesContact = new DocUrls("sales@acme-workbench.example");

    /** Error reports go to this machine unless the setting acme.errorReport.url names another address. */
    public static final DocUrls ERROR_REPORT_URL =
            new DocUrls(System.getProperty("acme.errorReport.url", "http://localhost:8089/error-report"));

    public static final DocUrls mongoDocs = new DocUrls(MONGO_MANUAL + "reference/method/");
    public static final DocUrls mongoShell = mongoDocs;
    public static final DocUrls mongoshDocs = new DocUrls("https://www.mongodb.com/docs/mongodb-shell/");

    private final String url;

    public DocUrls(String url) {
        this.url = url;
    }

    private static DocUrls page(String path) {
        return new DocUrls(BASE + "/" + path);
    }

    public String getUrl() {
        return url;
    }

    public String toUrl() {
        return url;
    }

    public String baseUrl() {
        return url;
    }

    public String email() {
        return url;
    }

    public String toLink(String text) {
        return "<a href=\"" + url + "\">" + text + "</a>";
    }

    public DocUrls withParam(String key, String value) {
        return new DocUrls(url + (url.contains("?") ? "&" : "?") + encode(key) + "=" + encode(value));
    }

    public DocUrls withSource(String source) {
        return withParam("utm_source", source);
    }

    public DocUrls withMedium(String medium) {
        return withParam("utm_medium", medium);
    }

    public DocUrls withCampaign(String campaign) {
        return withParam("utm_campaign", campaign);
    }

    public DocUrls withContent(String content) {
        return withParam("utm_content", content);
    }

    @Override
    public String toString() {
        return url;
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
