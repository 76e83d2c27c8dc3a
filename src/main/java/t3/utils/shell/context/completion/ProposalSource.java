package t3.utils.shell.context.completion;

import java.util.List;

import app.utils.CompletionItem;

/**
 * Supplies the names that the shell editor proposes, read from the server behind the shell.
 */
public interface ProposalSource {

    /** The collections of the given database, or null when they cannot be read. */
    List<CompletionItem> getCollections(String database);
}
