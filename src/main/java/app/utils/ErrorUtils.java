package app.utils;

import java.util.List;
import java.util.function.Function;

import com.google.common.base.Strings;
import com.google.common.base.Throwables;

/**
 * Reads causes, messages and stack traces of exceptions.
 */
public class ErrorUtils {

    /**
     * The message of the deepest cause that has one, or the exception's class name when none has.
     */
    public static String extractMessage(Throwable error, Function<Throwable, String> messageOf) {
        List<Throwable> chain = Throwables.getCausalChain(error);
        for (int i = chain.size() - 1; i >= 0; i--) {
            String message = messageOf.apply(chain.get(i));
            if (!Strings.isNullOrEmpty(message))
                return message;
        }
        return error.getClass().getSimpleName();
    }

    /**
     * The first exception in the cause chain of the given type, or null.
     */
    public static <T extends Throwable> T findCause(Throwable error, Class<T> type) {
        for (Throwable t : Throwables.getCausalChain(error))
            if (type.isInstance(t))
                return type.cast(t);
        return null;
    }

    public static String getStackTrace(Throwable error) {
        return Throwables.getStackTraceAsString(error);
    }
}
