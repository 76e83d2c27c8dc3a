/*
 * Turns a license into the single line shown under the account name, as a visitor: each visit
 * overload forwards to the describe method for that license type and returns its String as Object.
 */
package t3.utils.gui.highlight;

import t3.common.license.AccountLicense;
import t3.common.license.LicenseVisitor;
import t3.common.license.evaluation.EvaluationLicense;
import t3.common.edition.FreeEdition;
import t3.common.license.pro.ProLicense;
import t3.common.license.subscription.SubscriptionLicense;

/**
 * Encapsulates the logic to create account label text based on active license information.
 */
class LicenseLabeler implements LicenseVisitor {
    final AccountPanel accountPanel;

    LicenseLabeler(AccountPanel accountPanel) {
        this.accountPanel = accountPanel;
    }

    public String describeSubscription(SubscriptionLicense license) {
        return "Acme Explorer " + license.getEdition().displayString();
    }

    /**
     * Checks run in order and only the first match adds a suffix: a license without a seat gets
     * the no-seat suffix even when it is also non-commercial or educational, and a seated license
     * that is neither gets none.
     */
    public String describePro(ProLicense license) {
        String text = "Acme Explorer " + license.getEdition().displayString();
        if (license.getSeat() == null) {
            text += " (no seat)";
        } else if (license.isNonCommercial()) {
            text += " (Non-commercial)";
        } else if (license.isEducational()) {
            text += " (Educational)";
        }
        return text;
    }

    /**
     * An extended trial gets an extra marker in parentheses.
     */
    public String describeTrial(EvaluationLicense evaluationLicense) {
        return "Acme Explorer - " + (evaluationLicense.isExtended() ?
            "Full product trial (extended)" : "Full product trial");
    }

    public String describeFree(FreeEdition freeEdition) { return "Acme Explorer Free"; }

    public String describeNoLicense(AccountLicense accountLicense) { return "No license"; }

    /**
     * An AccountLicense gets the same text update shows for an empty license list.
     */
    @Override
    public Object visit(AccountLicense accountLicense) { return describeNoLicense(accountLicense); }

    @Override
    public Object visit(FreeEdition freeEdition) { return describeFree(freeEdition); }

    @Override
    public Object visit(EvaluationLicense evaluationLicense) {
        return describeTrial(evaluationLicense);
    }

    @Override
    public Object visit(ProLicense proLicense) { return describePro(proLicense); }

    @Override
    public Object visit(SubscriptionLicense subscriptionLicense) {
        return describeSubscription(subscriptionLicense);
    }

}
