package t3.common.license.pro;

import java.time.LocalDate;

import app.utils.LicenseType;
import t3.common.license.LicenseInfo;
import t3.common.license.LicenseVisitor;

/**
 * The data of a perpetual or period licence issued to a licensee: edition, seat, licence ID and
 * expiry. Only a licence verifier makes one; this build has none, so no such licence is in force.
 */
public abstract class ProLicense implements LicenseInfo {

    private final String licenseId;
    private final String licenseeName;
    private final LicenseType edition;
    private final String seat;
    private final LocalDate expiryDate;
    private final boolean monthly;
    private final boolean nonCommercial;
    private final boolean educational;

    protected ProLicense(String licenseId, String licenseeName, LicenseType edition, String seat, LocalDate expiryDate,
            boolean monthly, boolean nonCommercial, boolean educational) {
        this.licenseId = licenseId;
        this.licenseeName = licenseeName;
        this.edition = edition;
        this.seat = seat;
        this.expiryDate = expiryDate;
        this.monthly = monthly;
        this.nonCommercial = nonCommercial;
        this.educational = educational;
    }

    @Override
    public Object accept(LicenseVisitor visitor) {
        return visitor.visit(this);
    }

    public String getLicenseId() {
        return licenseId;
    }

    public String getLicenseeName() {
        return licenseeName;
    }

    public LicenseType getEdition() {
        return edition;
    }

    /** The seat this installation holds; null when it holds none. */
    public String getSeat() {
        return seat;
    }

    public LocalDate getExpiryDate() {
        return expiryDate;
    }

    public boolean isMonthly() {
        return monthly;
    }

    public boolean isNonCommercial() {
        return nonCommercial;
    }

    public boolean isEducational() {
        return educational;
    }
}
