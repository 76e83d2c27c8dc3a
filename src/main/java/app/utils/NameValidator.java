package app.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks a database name against MongoDB's naming restrictions.
 */
public final class NameValidator {

    private static final String INVALID_CHARS = "/\\. \"$*<>:|?";
    private static final int MAX_LENGTH = 63;

    private NameValidator() {
    }

    /** The problems with the name, one message each; empty when the name is valid. */
    public static List<String> validate(String name) {
        List<String> issues = new ArrayList<>();
        if (name == null || name.isEmpty()) {
            issues.add("The database name cannot be empty.");
            return issues;
        }
        for (char c : name.toCharArray()) {
            if (INVALID_CHARS.indexOf(c) >= 0 || c == '\0') {
                issues.add("The database name cannot contain any of these characters: " + INVALID_CHARS + " or the null character.");
                break;
            }
        }
        if (name.length() > MAX_LENGTH) {
            issues.add("The database name must be shorter than " + (MAX_LENGTH + 1) + " characters.");
        }
        return issues;
    }
}
