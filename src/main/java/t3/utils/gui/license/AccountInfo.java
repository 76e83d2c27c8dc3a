package t3.utils.gui.license;

import java.util.List;

/**
 * Summary of the account and licenses for the preferences' profile views: the licensee's name and
 * company, the account's email, whether a licensee is known, and the licenses in display order.
 */
public class AccountInfo {
    private final String fullName;
    private final String company;
    private final String email;
    private final boolean signedIn;
    private final List licenses;

    public AccountInfo(String fullName, String company, String email, boolean signedIn, List licenses) {
        this.fullName = fullName;
        this.company = company;
        this.email = email;
        this.signedIn = signedIn;
        this.licenses = licenses;
    }

    public String getFullName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }

    /** The company, or the email when no company is known. */
    public String getSubtitle() {
        return company == null || company.isEmpty() ? email : company;
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public List getLicenses() {
        return licenses;
    }
}
