package app.utils;

import java.util.stream.Collectors;

/**
 * Finds the characters that a MongoDB field name may not hold: '.', the null character, and a leading '$'.
 */
public final class NameSanitizer {

    private NameSanitizer() {
    }

    /** The invalid characters of the name, joined by the separator; empty when the name is valid. */
    public static String removeInvalid(String name, String separator) {
        StringBuilder invalid = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '.' || c == '\0' || (i == 0 && c == '$')) {
                invalid.append(c);
            }
        }
        return invalid.chars().mapToObj(c -> String.valueOf((char) c)).collect(Collectors.joining(separator));
    }
}
