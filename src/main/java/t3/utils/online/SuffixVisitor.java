/*
 * Turns each license kind into a dot-separated suffix that OnlineService appends to the license
 * name for the update query.
 */
package t3.utils.online;

import t3.common.license.AccountLicense;
import t3.common.license.LicenseVisitor;
import t3.common.license.evaluation.EvaluationLicense;
import t3.common.edition.FreeEdition;
import t3.common.license.pro.ProLicense;
import t3.common.license.subscription.SubscriptionLicense;
import app.utils.uuid.AppSettings;

class SuffixVisitor implements LicenseVisitor {
	final OnlineService checker;
	SuffixVisitor(OnlineService c) {
		checker = c;
	}

	public String subscriptionSuffix(SubscriptionLicense l) {
		// Gives the plan and the formatted expiry, as ".<plan>.until.<date>".
		return "." + l.getPlan() + ".until." + l.getDateFormatter().format(l.getExpiryDate());
	}

	public String periodSuffix(ProLicense pl) {
		return "." + (pl.isMonthly() ? "monthly" : "annual");
	}

	/**
	 * Example: 5 days left, renewed, with the tampered flag set, gives
	 * ".5_days_left.tampered.renewed". With no state flag set, the state is "unknown".
	 */
	public String trialSuffix(EvaluationLicense l) {
		String state = "unknown";
		if (l.isInitial()) {
			state = "initial";
		} else if (l.isRenewed()) {
			state = "renewed";
		} else if (l.isReactivated()) {
			state = "reactivated";
		}
		return "." + l.getDaysLeft() + "_days_left."
			+ (AppSettings.getInstance().isLicenseTampered() ? "tampered." : "")
			+ state;
	}

	public String freeSuffix(FreeEdition l) {
		return ".always_active";
	}

	/**
	 * Used for plain account licenses; it always reports zero days left, adding ".tampered" when
	 * the license says so.
	 */
	public String expiredSuffix(AccountLicense l) {
		return ".0_days_left"
			+ (l.isTampered() ? ".tampered" : "");
	}

	/**
	 * Each visit overload only delegates to the matching suffix method. The results are Objects,
	 * but the caller joins them into a String.
	 */
	@Override
	public Object visit(AccountLicense l) {
		return expiredSuffix(l);
	}

	@Override
	public Object visit(FreeEdition l) {
		return freeSuffix(l);
	}

	@Override
	public Object visit(EvaluationLicense l) {
		return trialSuffix(l);
	}

	@Override
	public Object visit(ProLicense pl) {
		return periodSuffix(pl);
	}

	@Override
	public Object visit(SubscriptionLicense l) {
		return subscriptionSuffix(l);
	}

}
