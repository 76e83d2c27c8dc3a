package t3.common.license;

import java.util.prefs.Preferences;

import app.utils.AppInfo;
import t3.common.edition.FreeEdition;
import t3.common.license.evaluation.EvaluationLicense;
import t3.common.license.managed.ManagedLicenseSource;
import t3.common.license.subscription.SubscriptionLicense;

/**
 * Answers which licences are in force and keeps the user's trial choices (acknowledged, paused,
 * disabled, deactivated). The choices only withhold a trial; none of them grants one.
 */
public class LicenseChecker {

	private static final Preferences PREFS = Preferences.userNodeForPackage(LicenseChecker.class);

	private static final String ACKNOWLEDGED = "trialAcknowledged";
	private static final String PAUSED = "trialPaused";
	private static final String DISABLED = "trialDisabled";
	private static final String DEACTIVATED = "trialDeactivated";

	public LicenseInfo getLicenseInfo() {
		return AppInfo.getLicense();
	}

	/**
	 * The evaluation while one is in force, else the licence in force.
	 */
	public LicenseInfo getCurrentLicense() {
		EvaluationLicense evaluation = getEvaluation();
		return evaluation != null ? evaluation : getLicenseInfo();
	}

	/**
	 * The evaluation in force, or null while none is.
	 */
	public EvaluationLicense getEvaluation() {
		return AppInfo.getLicense() instanceof EvaluationLicense evaluation ? evaluation : null;
	}

	/**
	 * The subscription in force, or null while none is.
	 */
	public LicenseInfo getSubscriptionLicense() {
		return AppInfo.getLicense() instanceof SubscriptionLicense subscription ? subscription : null;
	}

	public boolean hasFallbackLicense() {
		return AppInfo.getFallbackLicense() instanceof FreeEdition;
	}

	/**
	 * Reloads the licence in force, so a change of status shows.
	 */
	public void checkStatus() {
		AppInfo.reloadLicense();
	}

	private boolean hasRunningEvaluation() {
		EvaluationLicense evaluation = getEvaluation();
		return evaluation != null && !evaluation.hasEnded();
	}

	/**
	 * Whether the evaluation has ended; null while there is none.
	 */
	public Boolean isTrialExpired() {
		EvaluationLicense evaluation = getEvaluation();
		return evaluation == null ? null : evaluation.hasEnded();
	}

	/**
	 * A disabled trial can be re-enabled while the evaluation it belongs to has not ended.
	 */
	public boolean canReenableTrial() {
		return isTrialDisabled() && hasRunningEvaluation();
	}

	public boolean canResume() {
		return isTrialPaused() && hasRunningEvaluation();
	}

	public boolean isManagedByOrganization() {
		return ManagedLicenseSource.getInstance().isManagedByAdministrator();
	}

	public boolean isAcknowledged() {
		return PREFS.getBoolean(ACKNOWLEDGED, false);
	}

	public void setAcknowledged(boolean acknowledged) {
		PREFS.putBoolean(ACKNOWLEDGED, acknowledged);
	}

	public boolean isTrialPaused() {
		return PREFS.getBoolean(PAUSED, false);
	}

	public void setTrialPaused(boolean paused) {
		PREFS.putBoolean(PAUSED, paused);
	}

	public boolean isTrialDisabled() {
		return PREFS.getBoolean(DISABLED, false);
	}

	public void setTrialDisabled(boolean disabled) {
		PREFS.putBoolean(DISABLED, disabled);
	}

	public boolean isTrialDeactivated() {
		return PREFS.getBoolean(DEACTIVATED, false);
	}

	public void setTrialDeactivated(boolean deactivated) {
		PREFS.putBoolean(DEACTIVATED, deactivated);
	}
}
