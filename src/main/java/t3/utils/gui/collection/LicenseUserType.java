package t3.utils.gui.collection;

/**
 * Distinguishes commercial from non-commercial license users.
 */
public enum LicenseUserType {

    /**
     * Two license user categories; any switch over this enum must handle both.
     */
    CommercialLicenseUser,
    NonCommercialLicenseUser

}
