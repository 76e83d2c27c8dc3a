package t3.common.license;

import t3.common.edition.FreeEdition;
import t3.common.license.evaluation.EvaluationLicense;
import t3.common.license.pro.ProLicense;
import t3.common.license.subscription.SubscriptionLicense;

/**
 * Visits each kind of licence, so callers can build text or values per licence kind without
 * instanceof chains.
 */
public interface LicenseVisitor {

	Object visit(AccountLicense license);

	Object visit(FreeEdition license);

	Object visit(EvaluationLicense license);

	Object visit(ProLicense license);

	Object visit(SubscriptionLicense license);
}
