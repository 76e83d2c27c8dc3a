package t3.common.license.client;

import java.time.Instant;
import java.time.LocalDate;

import t3.utils.connman.version.SimpleVersion;

/**
 * A snapshot of this installation and its trial state, sent with usage-token requests.
 */
public class InstanceInfo {

  String instanceId;

  String osInfo;

  SimpleVersion appVersion;

  String hostname;

  /**
   * Left null unless the active license is an evaluation license.
   */
  Instant trialStartDate;

  LocalDate trialExpirationDate;

  /**
   * These trial flags stay false unless the current license is an evaluation license.
   */
  boolean isOnInitialTrial;

  boolean isOnRenewedTrial;

  boolean isOnReactivatedTrial;

  public String trialStatus;
  public String trialType;
  public String globalToolbarTestGroup;
  public String featureTourTestGroup;
  public String vqbTestGroup;

}
