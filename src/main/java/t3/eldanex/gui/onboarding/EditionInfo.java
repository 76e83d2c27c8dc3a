/*
 * Supplies a minimal License that always reports the core edition, with enabled, hidden, trial and
 * beta flags held in plain fields. Each setter returns this, so one expression such as new
 * EditionInfo().setTrial(true) builds a configured instance. The name, display, crash-report,
 * status, expiry and visitor methods all return null.
 */
package t3.eldanex.gui.onboarding;

import java.time.LocalDate;
import java.util.EnumSet;

import t3.common.license.License;
import t3.common.license.LicenseStatus;
import t3.common.license.LicenseVisitor;
import app.utils.LicenseType;

/**
 * Core-edition license stub whose flags can be set through chained setters.
 */
class EditionInfo implements License {
  @Override
  public String getName() {
    return null;
  }

  @Override
  public String getDisplayName() {
    return null;
  }

  @Override
  public String getDisplayInfoString() {
    return null;
  }

  @Override
  public Object accept(LicenseVisitor licenseVisitor) {
    return null;
  }

  @Override
  public EnumSet getEditions() {
    // Builds a fresh one-element set on each call, so no set is shared between callers.
    return EnumSet.of(LicenseType.CORE);
  }

  @Override
  public String toCrashReportEditionFieldText() {
    return null;
  }

  @Override
  public LicenseStatus getStatus() {
    return null;
  }

  @Override
  public LocalDate getExpiryDate() {
    return null;
  }

  /**
   * Starts true, unlike the other three flags, so a default instance counts as enabled;
   * setEnabled(false) is what yields a disabled stub.
   */
  private boolean enabled = true;

  @Override
  public boolean isEnabled() {
    return enabled;
  }

  public EditionInfo setEnabled(boolean enabled) {
    this.enabled = enabled;
    return this;
  }

  private boolean hidden = false;

  @Override
  public boolean isHidden() {
    return hidden;
  }

  public EditionInfo setHidden(boolean hidden) {
    this.hidden = hidden;
    return this;
  }

  private boolean trial = false;

  @Override
  public boolean isTrial() {
    return trial;
  }

  public EditionInfo setTrial(boolean trial) {
    this.trial = trial;
    return this;
  }

  private boolean beta = false;

  @Override
  public boolean isBeta() {
    return beta;
  }

  public EditionInfo setBeta(boolean beta) {
    this.beta = beta;
    return this;
  }

  @Override
  public boolean isRestricted() {
    return false;
  }
}
