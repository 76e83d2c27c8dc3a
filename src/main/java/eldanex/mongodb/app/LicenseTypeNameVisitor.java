package eldanex.mongodb.app;

import t3.common.edition.FreeEdition;
import t3.common.license.AccountLicense;
import t3.common.license.LicenseVisitor;
import t3.common.license.evaluation.EvaluationLicense;
import t3.common.license.pro.ProLicense;
import t3.common.license.subscription.SubscriptionLicense;

/**
 * Names the kind of the active licence, as the licence label that telemetry reports.
 */
class LicenseTypeNameVisitor implements LicenseVisitor {

    @Override
    public Object visit(AccountLicense accountLicense) {
        return "none";
    }

    @Override
    public Object visit(FreeEdition freeEdition) {
        return "free";
    }

    @Override
    public Object visit(EvaluationLicense evaluationLicense) {
        return "trial";
    }

    @Override
    public Object visit(ProLicense proLicense) {
        return "pro";
    }

    @Override
    public Object visit(SubscriptionLicense subscriptionLicense) {
        return "subscription";
    }
}
