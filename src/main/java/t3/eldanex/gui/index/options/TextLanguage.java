/*
 * Lists text-search languages, each with a short code as the constant name and a display text.
 * Validation looks languages up by constant name, while fromFullText maps display text back to a
 * constant. The error message pairs the two for every language.
 */
package t3.eldanex.gui.index.options;

public enum TextLanguage {
    da("Danish"),
    nl("Dutch"),
    en("English"),
    fi("Finnish"),
    fr("French"),
    de("German"),
    hu("Hungarian"),
    it("Italian"),
    nb("Norwegian"),
    pt("Portuguese"),
    ro("Romanian"),
    ru("Russian"),
    es("Spanish"),
    sv("Swedish"),
    tr("Turkish"),
    /**
     * The one entry whose name and display text are the same, so either lookup finds it with
     * "none".
     */
    none("none");

    private final String fullText;

    TextLanguage(String fullText) {
        this.fullText = fullText;
    }

    public String getFullText() {
        return fullText;
    }

    public static TextLanguage fromFullText(String fullText) {
        for (TextLanguage value : TextLanguage.values()) {
            if (value.getFullText().equals(fullText)) {
                return value;
            }
        }

        return null;
    }

    public static String getDefaultLanguageErrorMessage() {
        StringBuilder builder = new StringBuilder("The value of \"")
                .append(TextIndexOptionsValidator.DEFAULT_LANGUAGE_KEY)
                .append("\" must be 'String'.").append("\n\n")
                .append("Please choose a valid value from the following:").append("\n");
        for (TextLanguage value : TextLanguage.values()) {
            // Each line reads like "en for using English", with all constants listed in
            // declaration order.
            builder.append(value.name()).append(" for using ").append(value.getFullText())
                    .append("\n");
        }

        return builder.toString();
    }

    public static TextLanguage getLanguageFromName(String name) {
        for (TextLanguage value : TextLanguage.values()) {
            if (value.name().equals(name)) {
                return value;
            }
        }

        return null;
    }

    /**
     * Package-private; a null or unknown name gives false.
     */
    static boolean isTextLanguage(String language) {
        return getLanguageFromName(language) != null;
    }
}
