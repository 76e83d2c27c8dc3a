package t3.utils.command;

import org.bson.Document;

/**
 * Reads the outcome of a MongoDB command from its reply.
 */
public final class CommandChecker {

    private CommandChecker() {
    }

    /** Whether the reply's "ok" field is 1; a missing reply or field counts as failure. */
    public static boolean isSuccess(Document reply) {
        return reply != null && reply.get("ok") instanceof Number ok && ok.doubleValue() == 1.0;
    }
}
