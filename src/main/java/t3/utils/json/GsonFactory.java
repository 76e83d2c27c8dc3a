package t3.utils.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Makes the Gson instances that the service clients read and write their JSON messages with.
 */
public final class GsonFactory {

    private static final Gson SHARED = create();

    private GsonFactory() {
    }

    /** A new Gson; nulls are left out and HTML characters are not escaped. */
    public static Gson create() {
        return new GsonBuilder().disableHtmlEscaping().create();
    }

    /** The shared Gson, which is thread-safe. */
    public static Gson gson() {
        return SHARED;
    }
}
