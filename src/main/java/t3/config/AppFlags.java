package t3.config;

import app.utils.AppInfo;
import app.utils.EditionFeature;

/**
 * Switches that the edition in force decides: whether data masking runs and whether it is held
 * to a number of documents.
 */
public final class AppFlags {

    /** The number of documents that a limited data masking run handles. */
    public static final int MASKING_DOCUMENT_LIMIT = 1000;

    private AppFlags() {
    }

    public static boolean isDataMaskingEnabled() {
        return AppInfo.hasFeature(EditionFeature.DATA_MASKING);
    }

    /** Masking during a trial is held to MASKING_DOCUMENT_LIMIT documents. */
    public static boolean isMaskingLimited() {
        return AppInfo.getLicense().isTrial();
    }
}
