package t3.common.license.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.client.utils.URIBuilder;
import org.pmw.tinylog.Logger;

import t3.common.auth.AuthConfig;
import t3.common.auth.AuthManager;
import t3.common.auth.SecurityLinkListener;
import t3.common.net.proxy.ConnectionSettings;
import t3.common.http.HttpClientFactory;
import t3.common.http.HttpResult;
import t3.common.license.LicenseInfo;
import t3.common.license.PreferenceContentProvider;
import t3.common.license.data.StateMap;
import t3.common.license.data.StateMapStore;
import t3.common.license.account.VerificationStatus;
import t3.common.license.evaluation.EvaluationLicense;
import t3.common.lic2.Certificate3T;
import t3.common.lic2.CertificateRequest3T;
import t3.common.lic2.CertificateRequestBuilder;
import app.utils.UrlUtils;
import app.utils.UriUtils;
import app.utils.AppInfo;
import app.utils.Platform;
import app.utils.TextUtils;
import t3.utils.certs.CertificateLogger;
import t3.utils.connman.version.SimpleVersion;
import app.utils.uuid.AppSettings;
import app.utils.uuid.ToolbarSetting;

/**
 * Client for the license portal API. Every request resolves against the configured portal URL and
 * uses this client's connection settings.
 */
public class LicenseApiClient {

  private final AuthManager accountManager;

  private final InstanceRegistry instanceRegistry;

  private final URI apiUri;

  private final ConnectionSettings connectionSettings;

  public LicenseApiClient() {
    this(AppSettings.getInstance());
  }

  public LicenseApiClient(final AppSettings appProps) {
    this(ConnectionSettings.from(appProps));
  }

  public LicenseApiClient(final ConnectionSettings connectionSettings) {
    accountManager = new AuthManager();
    instanceRegistry = new InstanceRegistry();

    apiUri = UriUtils.toUri(AuthConfig.INSTANCE.getLicensePortalApiUrl());
    this.connectionSettings = connectionSettings;
  }

  /**
   * Throws IOException on any 3xx, 4xx or 5xx status, so a redirect counts as a failure.
   */
  public void checkConnectivity(int msTimeout) throws IOException {
    checkConnectivityWith(msTimeout, null);
  }
  /**
   * When cs is null the client's own settings are used; otherwise the given settings are tested
   * instead.
   */
  public void checkConnectivityWith(int msTimeout, ConnectionSettings cs) throws IOException {
    // Setting this system property logs the server's certificates before the request, to help
    // debug TLS failures.
    if (System.getProperties().containsKey("3t.logCertificates")) {
      logRequestUrl();
    }
    Logger.debug("Checking connectivity");
    HttpResult result = (cs == null ?
            this.createRequestBuilder() : HttpClientFactory.fromSettings(cs)
            )
            .get(this.resolveUrl("/"))
            .withTimeout(msTimeout)
            .execute();
    final int statusCode = result.getStatusCode();
    if (statusCode >= 300) {
      // other error
      throw new IOException(
          String.format("Unexpected response. Status: %d, response body: %s",
              statusCode,
              result.getBody()));
    }
  }

  /**
   * Returns null if the response body lacks idpId or clientId, or is not a JSON object; a 404
   * means the domain is unknown.
   */
  public SecurityLinkListener fetchSsoSetting(
      final String domainName, final int msTimeout) throws IOException {
    Logger.debug("Refreshing sso setting");
    URI service;
    try {
      service = new URIBuilder(this.resolveUrl("/authentication/idProvider"))
          .addParameter("domain", domainName)
          .build();
    } catch (URISyntaxException e1) {
      // The path is fixed and the parameter is encoded, so a syntax error is treated as
      // unrecoverable.
      throw new RuntimeException(e1);
    }
    final HttpResult result = this.createRequestBuilder()
        .get(service)
        .withTimeout(msTimeout)
        .execute();

    if (result.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
      throw new RuntimeException(
          "Enterprise identity provider is not found.\nPlease check that you entered the correct"
              + " domain.");
    } else if (result.getStatusCode() >= 300) {
      // other error
      throw new IOException(
          String.format("Unexpected response. Status: %d, response body: %s",
              result.getStatusCode(), result.getBody()));
    }
    SecurityLinkListener identityProvider = null;
    try {
      JsonObject identityProviderJson = result.getBodyAsJsonObject();
      identityProvider = new SecurityLinkListener(
          identityProviderJson.get("idpId").getAsString(),
          identityProviderJson.get("clientId").getAsString());
    } catch (JsonSyntaxException | ClassCastException | NullPointerException e) {
      Logger.error(e);
    }
    return identityProvider;
  }

  private void logRequestUrl() {
    try {
      // Certificate logging is diagnostic only, so any failure is logged and the request still
      // goes ahead.
      CertificateLogger.logCertificates(resolveUrl("/").toURL(), null);
    } catch (Exception ex) {
      Logger.error(ex);
    }
  }

  /**
   * Returns null if the response lacks the token or chain, or if a key or certificate error
   * occurs. On success the state map is also saved.
   */
  public StateMap requestUsageToken(final int msTimeout)
      throws NotLoggedInException, IOException {
    try {
      // This throws NotLoggedInException before any network call if no user is signed in.
      String idToken = accountManager.getAccessToken();

      Logger.debug("Requesting usage token");

      // The key pair comes from the registry; if no instance can be registered, getKeyPair throws
      // IllegalStateException.
      CertificateRequest3T csr = new CertificateRequestBuilder()
          .keyPair(instanceRegistry.getKeyPair())
          .build();

      InstanceInfo instanceInfo = buildInstanceInfo();

      JsonObject bodyJson = new JsonObject();
      bodyJson.addProperty("instanceId", instanceInfo.instanceId);
      bodyJson.addProperty("csr", csr.encodeBase64());
      bodyJson.addProperty("osInfo", instanceInfo.osInfo);
      bodyJson.addProperty("t3AppVersion", instanceInfo.appVersion.fullString());
      bodyJson.addProperty("hostname", instanceInfo.hostname);
      bodyJson.addProperty("isOnInitialTrial", instanceInfo.isOnInitialTrial);
      bodyJson.addProperty("isOnRenewedTrial", instanceInfo.isOnRenewedTrial);
      bodyJson.addProperty("isOnReactivatedTrial", instanceInfo.isOnReactivatedTrial);
      bodyJson.addProperty("trialStartDate", TextUtils.formatDate(instanceInfo.trialStartDate));
      bodyJson.addProperty("trialExpirationDate", TextUtils.formatDate(instanceInfo.trialExpirationDate));
      bodyJson.addProperty("trialStatus", instanceInfo.trialStatus);
      bodyJson.addProperty("trialType", instanceInfo.trialType);
      // Test-group fields are sent only for newer configs, and the feature-tour group is sent only
      // off Linux.
      if (AppSettings.getInstance().getPropertiesFileVersion() >= 68) {
        bodyJson.addProperty("globalToolbarTestGroup", instanceInfo.globalToolbarTestGroup);
        if (!Platform.isLinux()) {
          bodyJson.addProperty("featureTourTestGroup", instanceInfo.featureTourTestGroup);
        }
      }
      // When no initial version is recorded, the installation counts as new and the VQB group is
      // sent.
      if (AppSettings.getInstance().getFirstInstalledVersionNumber() == null 
              || AppSettings.getInstance().getFirstInstalledVersionNumber().isAtLeast(SimpleVersion.of(2023, 7, 0))) {
        bodyJson.addProperty("vqbTestGroup", instanceInfo.vqbTestGroup);
      }

      HttpResult result = postUsageToken(msTimeout, idToken, bodyJson);

      // the server no longer knows this instance: register again and retry once
      if (isUnknownInstance(result)) {
        // The CSR key pair is kept across re-registration, so the same request body stays valid
        // with the new id.
        String newInstanceId = instanceRegistry.registerInstance();
        bodyJson.addProperty("instanceId", newInstanceId);
        result = postUsageToken(msTimeout, idToken, bodyJson);
      }

      // This also covers a second UNKNOWN_INSTANCE after the retry; there is no further retry.
      if (result.getStatusCode() >= 300) {
        throw new IOException(
            String.format("Unexpected response. Status: %d, response body: %s",
                result.getStatusCode(), result.getBody()));
      }

      JsonObject response = result.getBodyAsJsonObject();
      if (!response.has("usageToken") || !response.has("certificateChain")) {
        return null;
      }
      final Certificate3T usageToken = Certificate3T.fromBase64Encoded(
          response.get("usageToken").getAsString()
      );
      // A set is used, so duplicate certificates in the chain are kept only once.
      final Set<Certificate3T> certificates = new HashSet<>();
      for (JsonElement el : response.getAsJsonArray("certificateChain")) {
        certificates.add(Certificate3T.fromBase64Encoded(el.getAsString()));
      }
      final StateMap stateMap = new StateMap(usageToken, certificates);
      StateMapStore.save(stateMap);
      return stateMap;
    } catch (final GeneralSecurityException ex) {
      Logger.debug(ex);
    }
    return null;
  }

  /**
   * True only for a 409 whose JSON body has error.type equal to "UNKNOWN_INSTANCE". Any other
   * conflict falls through to the generic error.
   */
  private boolean isUnknownInstance(HttpResult result) {
    if (result.getStatusCode() != HttpURLConnection.HTTP_CONFLICT) {
      return false;
    }
    JsonObject body = result.getBodyAsJsonObject();
    if (!body.has("error")) {
      return false;
    }
    JsonObject error = body.getAsJsonObject("error");
    if (!error.has("type")) {
      return false;
    }
    return error.get("type").getAsString().equals("UNKNOWN_INSTANCE");
  }

  private HttpResult postUsageToken(int msTimeout, String idToken, JsonObject body)
      throws IOException {
    return this.createRequestBuilder()
        .postJson(this.resolveUrl("/s3t-api/usage-token"), body)
        .withBearerToken(idToken)
        .withTimeout(msTimeout)
        .execute();
  }

  /**
   * The trial flags come from the current license, while the dates, status and type come from the
   * active license. These two can differ.
   */
  private InstanceInfo buildInstanceInfo() throws IOException, GeneralSecurityException {
    PreferenceContentProvider pProvider = new PreferenceContentProvider();
    LicenseInfo currentLicense = pProvider.getLicenseState().getCurrentLicense();
    InstanceInfo i = new InstanceInfo();
    i.instanceId = instanceRegistry.getInstanceId();
    i.osInfo = Platform.getOSInfoText();
    i.appVersion = SimpleVersion.fromString(AppInfo.getVersion()).orElse(SimpleVersion.of(0, 0, 0));
    // A hostname that cannot be resolved is sent as null rather than failing the request.
    i.hostname = UrlUtils.getHostName().orElse(null);
    if (currentLicense instanceof EvaluationLicense) {
      EvaluationLicense l = (EvaluationLicense) currentLicense;
      i.isOnInitialTrial = l.isInitial();
      i.isOnRenewedTrial = l.isRenewed();
      i.isOnReactivatedTrial = l.isReactivated();
    }
    LicenseInfo activeLicense = pProvider.getActiveLicense();
    if (activeLicense instanceof EvaluationLicense) {
      EvaluationLicense l = (EvaluationLicense) activeLicense;
      i.trialStartDate = l.getStartDate();
      i.trialExpirationDate = l.getExpirationDate();
      i.trialStatus = l.getStatus().getType().name();
      // The first matching flag wins; if none is set, trialType stays null.
      if (l.isInitial()) {
        i.trialType = "INITIAL";
      } else if (l.isRenewed()) {
        i.trialType = "RENEWED";
      } else if (l.isReactivated()) {
        i.trialType = "REACTIVATED";
      }
    }
    i.globalToolbarTestGroup = AppSettings.getInstance().getToolbarSetting(ToolbarSetting.GlobalToolbar);
    i.featureTourTestGroup = AppSettings.getInstance().getToolbarSetting(ToolbarSetting.FeatureTour);
    i.vqbTestGroup = AppSettings.getInstance().getToolbarSetting(ToolbarSetting.VQB);
    return i;
  }

  public void updateUserInfo(String firstName, String lastName, String phone) throws NotLoggedInException, IOException {
    String idToken = accountManager.getAccessToken();
    JsonObject bodyJson = new JsonObject();
    bodyJson.addProperty("firstName", firstName);
    bodyJson.addProperty("lastName", lastName);
    bodyJson.addProperty("phoneNumber", phone);
    HttpResult result = this.createRequestBuilder()
            .postJson(this.resolveUrl("/s3t-api/userinfo-update"), bodyJson)
            .withBearerToken(idToken)
            .execute();
    if (result.getStatusCode() >= 300) {
      throw new IOException(
          String.format(
              "Unexpected response. Status: %d, response body: %s",
              result.getStatusCode(), result.getBody()));
    }
  }

  public void resendVerificationEmail(boolean alreadyVerified) throws NotLoggedInException, IOException {
    String idToken = accountManager.getAccessToken();
    JsonObject bodyJson = new JsonObject();
    // The flag is sent under the name "resend".
    bodyJson.addProperty("resend", alreadyVerified);
    HttpResult result = this.createRequestBuilder()
            .postJson(this.resolveUrl("/s3t-api/resend-verification-email"), bodyJson)
            .withBearerToken(idToken)
            .execute();
    if (result.getStatusCode() >= 300) {
      throw new IOException(
          String.format(
              "Unexpected response. Status: %d, response body: %s",
              result.getStatusCode(), result.getBody()));
    }
  }

  /**
   * Returns null if either field is missing. An unknown status string makes valueOf throw
   * IllegalArgumentException.
   */
  public EmailVerificationInfo getEmailVerificationStatus() 
          throws NotLoggedInException, IOException {
    String idToken = accountManager.getAccessToken();
    HttpResult result = this.createRequestBuilder()
            .get(this.resolveUrl("/s3t-api/email-verification-status"))
            .withBearerToken(idToken)
            .execute();
    if (result.getStatusCode() >= 300) {
      throw new IOException(
          String.format(
              "Unexpected response. Status: %d, response body: %s",
              result.getStatusCode(), result.getBody()));
    }
    EmailVerificationInfo r = null;
    JsonObject json = result.getBodyAsJsonObject();
    if (json.has("status") && json.has("pollingDelayMillis")) {
      r = new EmailVerificationInfo(
              VerificationStatus
                      .valueOf(json.get("status").getAsString()),
              json.get("pollingDelayMillis").getAsInt()
              );
    }
    return r;
  }

  /**
   * Paths start with "/", so any path in the base URL is replaced, not extended.
   */
  private URI resolveUrl(String path) {
    return apiUri.resolve(path);
  }

  private HttpClientFactory createRequestBuilder() {
    return HttpClientFactory.fromSettings(this.connectionSettings);
  }

}
