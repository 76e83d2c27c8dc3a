/*
 * Lists the allowed collation strength levels 1 to 5, each with a description shown to users and
 * the integer that is stored. getStrength and hasStrength check a stored integer against these
 * levels, and the error message lists every description. A fixed, ordered map from description to
 * value backs a drop-down.
 */
package t3.eldanex.gui.index.options;

import java.util.LinkedHashMap;
import java.util.Map;

public enum CollationStrength {
    LEVEL_1("1 - Comparisons of the base characters only.", 1),
    LEVEL_2("2 - Comparisons up to secondary differences such as diacritics.", 2),
    LEVEL_3("3 - Comparisons up to tertiary differences, such as case and letter variants.", 3),
    LEVEL_4("4 - Limited for specific use case to consider punctuation.",4),
    LEVEL_5("5 - Identical Level. Limited for specific use case of tie breaker.", 5);

    private final String description;

    private final int value;

    CollationStrength(String description, int value) {
        this.description = description;
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public int getValue() {
        return value;
    }

    /**
     * Linear search over values(); 0 or 6 match no level and give null, so hasStrength returns
     * false for them.
     */
    public static CollationStrength getStrength(int value) {
        for (CollationStrength strength : values()) {
            if (strength.getValue() == value) {
                return strength;
            }
        }

        return null;
    }

    public static boolean hasStrength(int value) {
        return getStrength(value) != null;
    }

    /**
     * Builds a header followed by one description per line, in declaration order from level 1 to
     * level 5.
     */
    public static String getStrengthErrorMessage() {
        StringBuilder builder = new StringBuilder("The value of \"")
                .append("strength")
                .append("\" must be 'Integer'.").append("\n\n")
                .append("Please choose a valid value from the following:").append("\n");

        for (CollationStrength strength : CollationStrength.values()) {
            builder.append(strength.getDescription()).append("\n");
        }

        return builder.toString();
    }

    /**
     * The values are of mixed types: the "(not set)" entry maps to an empty String, while every
     * level maps to its Integer, so readers must handle both.
     */
    private static final Map strengthForDropdownOptions = new LinkedHashMap<>();

    static {
        strengthForDropdownOptions.put("(not set)", "");
        strengthForDropdownOptions.put(LEVEL_1.getDescription(), LEVEL_1.getValue());
        strengthForDropdownOptions.put(LEVEL_2.getDescription(), LEVEL_2.getValue());
        strengthForDropdownOptions.put(LEVEL_3.getDescription(), LEVEL_3.getValue());
        strengthForDropdownOptions.put(LEVEL_4.getDescription(), LEVEL_4.getValue());
        strengthForDropdownOptions.put(LEVEL_5.getDescription(), LEVEL_5.getValue());
    }

    /**
     * Returns the shared map itself rather than a copy.
     */
    public static Map getStrengthMapForDropDownOptions() {
        return strengthForDropdownOptions;
    }
}
