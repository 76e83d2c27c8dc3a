package t3.utils.commands;

import org.bson.Document;

import t3.utils.command.CommandChecker;

/**
 * Reads the outcome of a MongoDB command from its reply.
 */
public final class CommandResults {

    private CommandResults() {
    }

    public static boolean isOk(Document reply) {
        return CommandChecker.isSuccess(reply);
    }
}
