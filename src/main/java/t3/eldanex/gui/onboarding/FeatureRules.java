/*
 * Fills an AuthSettings with a fixed set of rules built by RuleFactory. These are edition rules
 * tying spec pairs, some bound to version 1.2.3, to the pro or core edition, a default deny rule,
 * availability deny rules, and license rules keyed on EditionInfo stubs. The public entry point
 * first clears and saves the dismissed notifications, then sends every addition through a
 * DelegatingAuthSettings wrapper in a fixed order.
 */
package t3.eldanex.gui.onboarding;

import app.utils.LicenseType;
import t3.utils.connman.version.SimpleVersion;
import app.utils.uuid.AppSettings;

/**
 * Rules for feature authorization.
 */
public class FeatureRules {
  /**
   * Shared by the version-bound edition rules; addDenySet builds its own 1.2.3 instance rather
   * than using this one.
   */
  private static final SimpleVersion levels = SimpleVersion.of(1, 2, 3);

  private static void addProOnlyRule(AuthSettings container) {
    container.addRule(t3.eldanex.gui.onboarding.RuleFactory.editionRule(t3.eldanex.gui.onboarding.RuleSpec.of(7, 7), LicenseType.PRO));
  }

  private static void addProSetRule(AuthSettings container) {
    container.addRule(t3.eldanex.gui.onboarding.RuleFactory.editionRule(t3.eldanex.gui.onboarding.RuleSpec.ofVersion(7, 4, levels), LicenseType.PRO));
  }

  private static void addCoreOnlyRule(AuthSettings container) {
    container.addRule(t3.eldanex.gui.onboarding.RuleFactory.editionRule(t3.eldanex.gui.onboarding.RuleSpec.of(7, 5), LicenseType.CORE));
  }

  private static void addCoreSetRule(AuthSettings container) {
    container.addRule(t3.eldanex.gui.onboarding.RuleFactory.editionRule(t3.eldanex.gui.onboarding.RuleSpec.ofVersion(7, 7, levels), LicenseType.CORE));
  }

  private static void addDenyAll(AuthSettings container) {
    // Passes false to defaultRule, with no spec or license narrowing this rule.
    container.addRule(t3.eldanex.gui.onboarding.RuleFactory.defaultRule(false));
  }

  private static void addDenyCore(AuthSettings container) {
    container.addRule(t3.eldanex.gui.onboarding.RuleFactory.availabilityRule(t3.eldanex.gui.onboarding.RuleSpec.of(7, 5), false));
  }

  private static void addDenySet(AuthSettings container) {
    container.addRule(t3.eldanex.gui.onboarding.RuleFactory.availabilityRule(t3.eldanex.gui.onboarding.RuleSpec.ofVersion(7, 5, SimpleVersion.of(1, 2, 3)), false));
  }

  private static void addDenyUnlimited(AuthSettings container) {
    // Uses a stub with enabled set false and the other flags at their defaults, with no threshold,
    // unlike the rules added in addDefaultRules.
    container.addRule(t3.eldanex.gui.onboarding.RuleFactory.licenseRule(new EditionInfo().setEnabled(false)));
  }

  private static void addDefaultRules(AuthSettings container) {
    // Adds thirteen threshold rules: disabled, default and trial stubs each at 16, 5, 1 and 0,
    // then a hidden stub at 0 only; each call builds its own EditionInfo, so no stub is shared
    // between rules.
    container.addRule(t3.eldanex.gui.onboarding.RuleFactory.licenseThresholdRule(new EditionInfo().setEnabled(false), 16));
    container.addRule(t3.eldanex.gui.onboarding.RuleFactory.licenseThresholdRule(new EditionInfo().setEnabled(false), 5));
    container.addRule(t3.eldanex.gui.onboarding.RuleFactory.licenseThresholdRule(new EditionInfo().setEnabled(false), 1));
    container.addRule(t3.eldanex.gui.onboarding.RuleFactory.licenseThresholdRule(new EditionInfo().setEnabled(false), 0));

    container.addRule(t3.eldanex.gui.onboarding.RuleFactory.licenseThresholdRule(new EditionInfo(), 16));
    container.addRule(t3.eldanex.gui.onboarding.RuleFactory.licenseThresholdRule(new EditionInfo(), 5));
    container.addRule(t3.eldanex.gui.onboarding.RuleFactory.licenseThresholdRule(new EditionInfo(), 1));
    container.addRule(t3.eldanex.gui.onboarding.RuleFactory.licenseThresholdRule(new EditionInfo(), 0));

    container.addRule(t3.eldanex.gui.onboarding.RuleFactory.licenseThresholdRule(new EditionInfo().setTrial(true), 16));
    container.addRule(t3.eldanex.gui.onboarding.RuleFactory.licenseThresholdRule(new EditionInfo().setTrial(true), 5));
    container.addRule(t3.eldanex.gui.onboarding.RuleFactory.licenseThresholdRule(new EditionInfo().setTrial(true), 1));
    container.addRule(t3.eldanex.gui.onboarding.RuleFactory.licenseThresholdRule(new EditionInfo().setTrial(true), 0));

    container.addRule(t3.eldanex.gui.onboarding.RuleFactory.licenseThresholdRule(new EditionInfo().setHidden(true), 0));
  }

  /**
   * Register all known feature rules.
   */
  @Deprecated
  public static void registerRules(AuthSettings container) {
    // The clearing is saved before any rule is added, so it persists even if a later addRule call
    // throws.
    AppSettings.getInstance().getDismissedNotifications().clear();
    AppSettings.getInstance().save();

    // Each helper gets the wrapper rather than the container; because the wrapper forwards every
    // call, the container receives the rules in the order of the calls below.
    AuthSettings wrapper = new DelegatingAuthSettings(container);
    addProOnlyRule(wrapper);
    addProSetRule(wrapper);
    addCoreOnlyRule(wrapper);
    addCoreSetRule(wrapper);
    addDenyAll(wrapper);
    addDenyCore(wrapper);
    addDenySet(wrapper);
    addDenyUnlimited(wrapper);
    addDefaultRules(wrapper);
  }
}
