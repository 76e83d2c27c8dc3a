package t3.common.license.client;

import com.google.common.io.BaseEncoding;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PublicKey;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.common.auth.AuthConfig;
import t3.common.http.HttpClientFactory;
import t3.common.http.HttpResult;
import t3.common.lic2.KeyPairUtils;
import app.utils.UriUtils;

/**
 * Owns this installation's id and key pair, and registers with the portal when no id is stored.
 */
public class InstanceRegistry {

  private final InstanceIdStore store;

  public InstanceRegistry() {
    this.store = InstanceIdStore.getInstance();
  }

  String getInstanceId() throws IOException, GeneralSecurityException {
    String instanceId = store.getInstanceId();
    if (instanceId != null) {
      return instanceId;
    }
    return registerInstance();
  }

  public String registerInstance() throws GeneralSecurityException, IOException {
    // The old id is cleared first, so a failed registration leaves no stale id behind.
    store.saveInstanceId(null);

    AuthConfig env = AuthConfig.INSTANCE;

    Logger.debug("Registering instance and get instanceId");
    // An existing key pair is reused, so re-registering keeps the same public key.
    if (store.loadKeyPair() == null) {
      store.saveKeyPair(KeyPairUtils.generateECKeyPair());
    }

    PublicKey publicKey = store.loadKeyPair().getPublic();

    String instanceId = null;
    // This uses the default HTTP client, not the caller's connection settings.
    HttpResult result = HttpClientFactory.getDefault()
        .postForm(
            UriUtils.toUri(
                env.getLicensePortalApiUrl() + "/s3t-api/register"),
            Map.of(
                "publicKey", BaseEncoding.base64().encode(publicKey.getEncoded())))
        .execute();
    if (result.getStatusCode() >= 300) {
      throw new IOException(
          String.format("Unexpected response. Status: %d, response body: %s",
              result.getStatusCode(),
              result.getBody()));
    }
    List<String> headerValues = result.getHeaderValues("X-3T-Id");
    // If the response has no X-3T-Id header, null is stored and returned, and the next call
    // registers again.
    instanceId =
        headerValues.isEmpty() ? null : headerValues.get(0);

    store.saveInstanceId(instanceId);
    return instanceId;
  }

  /**
   * Makes sure an instance id exists before returning the key pair, registering one if needed.
   */
  KeyPair getKeyPair() throws IOException, GeneralSecurityException {
    if (getInstanceId() == null) {
      throw new IllegalStateException("Couldn't initialize");
    }
    return store.loadKeyPair();
  }
}
