package t3.eldanex.gui.notifications;

/**
 * Builds the banners that the main window shows for its promotions.
 */
public class BannerFactory {

    private BannerFactory() {
    }

    public static Banner createSummerSurvey() {
        return new Banner(Promotion.SUMMER_SURVEY_PROMOTION,
                "Tell us how you use the product: our summer survey is open until the end of July.");
    }

    public static Banner createOracleChange() {
        return new Banner(Promotion.ORACLE_CHANGE,
                "Oracle connections now need the Oracle JDBC driver to be added in the SQL connection settings.");
    }

    public static Banner createEmailVerification() {
        return new Banner(Promotion.TEAM_SHARING_EMAIL_VERIFICATION,
                "Verify your email address to create and receive shared folders with Team Sharing.");
    }
}
