package t3.veltavio;

import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Builds dotted SQL names from their parts, such as catalog and schema.
 */
public final class NamespaceUtils {

    private NamespaceUtils() {
    }

    /**
     * Joins the parts that are set with dots; parts that are null or empty are left out.
     */
    public static String join(String... parts) {
        return Arrays.stream(parts)
                .filter(part -> part != null && !part.isEmpty())
                .collect(Collectors.joining("."));
    }
}
