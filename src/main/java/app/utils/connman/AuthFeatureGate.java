/*
 * Blocks connections whose authentication mechanism needs an edition feature the current license
 * lacks. Kerberos and LDAP share one feature and MONGODB_AWS maps to AWS_IAM. The gate can show a
 * trial dialog to lift a block and builds the message shown for a blocked record.
 */
package app.utils.connman;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

import t3.model.ItemRecord;
import app.utils.AppInfo;
import app.utils.EditionFeature;
import app.utils.gui.TrialDialog;
import app.utils.gui.TrialResult;

public class AuthFeatureGate extends ConnectionFilter {

  private Map<AuthMechanism, EditionFeature> authFeatureMap;

  public AuthFeatureGate() {
    authFeatureMap = new HashMap<>();
    authFeatureMap.put(AuthMechanism.KERBEROS, EditionFeature.KERBEROS_AND_LDAP_AUTH);
    authFeatureMap.put(AuthMechanism.LDAP, EditionFeature.KERBEROS_AND_LDAP_AUTH);
    authFeatureMap.put(AuthMechanism.MONGODB_AWS, EditionFeature.AWS_IAM);
  }

  @Override
  public boolean isBlocked(final ItemRecord record) {
    // When every mapped feature is licensed nothing can be blocked, so the record's auth string is
    // not parsed.
    if (authFeatureMap.values().stream().allMatch(AppInfo::hasFeature)) {
        return false;
    }
    final AuthMechanism auth =
        AuthMechanism.fromAuthString(record.getAuth().getAuthString());
    // Mechanisms missing from the map are never blocked, whatever the license.
    if (authFeatureMap.containsKey(auth)) {
      final EditionFeature feature = authFeatureMap.get(auth);
      return !AppInfo.hasFeature(feature);
    }
    return false;
  }

  @Override
  public void resolveBlock(Shell shell, ItemRecord record) {
    final AuthMechanism auth = AuthMechanism.fromAuthString(
        record.getAuth().getAuthString());
    final TrialResult result = TrialDialog.showFeatureDialog(shell, authFeatureMap.get(auth));
    // The tree is refreshed only when the dialog reports a renewed or re-enabled trial, so that
    // blocked states are checked again.
    if (result == TrialResult.RENEW_TRIAL_FINISHED || result == TrialResult.TRIAL_REENABLED) {
      ConnectionManager.getInstance().getDialog().refreshTree();
    }
  }

  @Override
  public String getBlockMessage(ItemRecord record) {
    // Callers get null instead of a message for any record that isBlocked lets through.
    if (!isBlocked(record)) {
      return null;
    }
    final AuthMechanism auth =
        AuthMechanism.fromAuthString(record.getAuth().getAuthString());
    return auth.getDisplayName() + " is not supported by your license.";
  }

}
