package t3.common.license.client;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.common.lic2.KeyPairUtils;
import app.utils.uuid.AppContext;
import app.utils.uuid.PropertyStore;

/**
 * Process-wide store for the instance id and key pair, kept in the "instance_id_store" property
 * store.
 */
public class InstanceIdStore {

  private static final String INSTANCE_ID_KEY = "instance_id";
  private static final String KEYPAIR_KEY = "keypair";

  private static InstanceIdStore instance;

  private final PropertyStore propertyStore;

  /**
   * Synchronized so that concurrent first calls share one instance.
   */
  public synchronized static InstanceIdStore getInstance() {
    if (instance == null) {
      instance = new InstanceIdStore(AppContext.getInstance().getStore("instance_id_store"));
    }
    return instance;
  }

  private InstanceIdStore(PropertyStore propertyStore) {
    this.propertyStore = propertyStore;
  }

  String getInstanceId() {
    String instanceId = this.propertyStore.get(INSTANCE_ID_KEY);
    // A blank stored value counts as no id.
    return StringUtils.isBlank(instanceId) ? null : instanceId;
  }

  void saveInstanceId(String instanceId) {
    propertyStore.put(INSTANCE_ID_KEY, instanceId);
    propertyStore.save();
  }

  KeyPair loadKeyPair() {
    // The public and private key are stored together as one concatenated PEM string, and each
    // reader picks out its own part.
    String pem = propertyStore.get(KEYPAIR_KEY);
    if (StringUtils.isBlank(pem)) {
      return null;
    }
    try {
      PublicKey publicKey = KeyPairUtils.readPemFormattedPublicKey(pem);
      PrivateKey privateKey = KeyPairUtils.readPemFormattedPrivateKey(pem);
      return new KeyPair(publicKey, privateKey);
    } catch (Exception ex) {
      Logger.error(ex);
    }
    return null;
  }

  void saveKeyPair(KeyPair keyPair) {
    try {
      if (keyPair == null) {
        propertyStore.put(KEYPAIR_KEY, null);
      } else {
        String pem =
            KeyPairUtils.printPublicKeyInPEMFormat(keyPair.getPublic())
                + KeyPairUtils.printPrivateKeyInPEMFormat(keyPair.getPrivate());
        propertyStore.put(KEYPAIR_KEY, pem);
      }
      propertyStore.save();
    } catch (Exception ex) {
      Logger.error(ex);
    }
  }

  /**
   * Clears the key pair first, then the id; each one is saved on its own.
   */
  public void clear() {
    saveKeyPair(null);
    saveInstanceId(null);
  }

}
