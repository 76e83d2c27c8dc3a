package t3.utils.mongo.shell.names;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import app.utils.CompletionItem;
import t3.utils.mongo.operators.MongoShellHelp;

/**
 * Names that the shell's db object already uses for its own methods, so that "db.name." does not
 * address a collection of that name.
 */
public final class ReservedNames {
    private static final Set<String> DATABASE_MEMBERS = ((List<?>) MongoShellHelp.shellFunctions).stream()
            .map(item -> ((CompletionItem) item).getName())
            .collect(Collectors.toSet());

    private ReservedNames() {
    }

    public static boolean isReserved(String name) {
        return DATABASE_MEMBERS.contains(name);
    }
}
