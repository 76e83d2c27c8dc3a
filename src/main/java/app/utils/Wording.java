package app.utils;

/**
 * Wording helpers for menu labels.
 */
public final class Wording {

    private Wording() {
    }

    /** The noun as it is, or in its plural form unless {@code singular}. */
    public static String noun(String noun, boolean singular) {
        return TextUtils.pluralize(noun, singular);
    }
}
