package app.utils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks a name against MongoDB's rules for database names.
 */
public class DatabaseNameValidator {

    private static final String FORBIDDEN = "/\\. \"$*<>:|?";
    private static final int MAX_BYTES = 63;

    /**
     * Every rule the name breaks, one message each; empty when the name is valid.
     */
    public static List<String> validate(String name) {
        List<String> errors = new ArrayList<>();
        if (name == null || name.isEmpty()) {
            errors.add("The name must not be empty.");
            return errors;
        }
        if (name.getBytes(StandardCharsets.UTF_8).length > MAX_BYTES)
            errors.add("The name must be shorter than 64 bytes.");
        if (name.indexOf('\0') >= 0)
            errors.add("The name must not contain the null character.");
        StringBuilder found = new StringBuilder();
        for (char c : FORBIDDEN.toCharArray())
            if (name.indexOf(c) >= 0)
                found.append(c == ' ' ? "space" : String.valueOf(c)).append(' ');
        if (found.length() > 0)
            errors.add("The name must not contain: " + found.toString().trim());
        return errors;
    }
}
