package t3.common.license.subscription;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import app.utils.LicenseType;
import t3.common.license.LicenseInfo;
import t3.common.license.LicenseVisitor;

/**
 * The data of a subscription held by a company: plan, edition, support tier and the date it runs
 * until. Only a licence verifier makes one; this build has none, so no subscription is in force.
 */
public abstract class SubscriptionLicense implements LicenseInfo {

    private final String licenseId;
    private final String company;
    private final String plan;
    private final LicenseType edition;
    private final AlwaysShowAuthDbListener priority;
    private final LocalDate expiryDate;
    private final boolean monthly;
    private final boolean subscription;

    protected SubscriptionLicense(String licenseId, String company, String plan, LicenseType edition,
            AlwaysShowAuthDbListener priority, LocalDate expiryDate, boolean monthly, boolean subscription) {
        this.licenseId = licenseId;
        this.company = company;
        this.plan = plan;
        this.edition = edition;
        this.priority = priority;
        this.expiryDate = expiryDate;
        this.monthly = monthly;
        this.subscription = subscription;
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visit(this);
    }

    public String getLicenseId() {
        return licenseId;
    }

    public String getCompany() {
        return company;
    }

    public String getPlan() {
        return plan;
    }

    public LicenseType getEdition() {
        return edition;
    }

    public AlwaysShowAuthDbListener getPriority() {
        return priority;
    }

    public LocalDate getExpiryDate() {
        return expiryDate;
    }

    /** The format in which the expiry date is reported, as year-month-day. */
    public DateTimeFormatter getDateFormatter() {
        return DateTimeFormatter.ISO_LOCAL_DATE;
    }

    public boolean isMonthly() {
        return monthly;
    }

    /**
     * A subscription expires on its date; otherwise the licence covers all updates until then.
     */
    public boolean isSubscription() {
        return subscription;
    }
}
