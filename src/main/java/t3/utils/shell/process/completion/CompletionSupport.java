package t3.utils.shell.process.completion;

import java.util.ArrayList;
import java.util.List;

import org.pmw.tinylog.Logger;

import app.utils.CompletionItem;
import t3.utils.shell.context.completion.ProposalSource;
import t3.utils.shell.process.ShellProcess;

/**
 * Proposes the collection names of a database to the shell editor, read through the connection
 * of the shell process that the editor runs on.
 */
public class CompletionSupport implements ProposalSource {

    private final ShellProcess shell;

    public CompletionSupport(ShellProcess shell) {
        this.shell = shell;
    }

    @Override
    public List<CompletionItem> getCollections(String database) {
        if (shell == null || database == null || shell.getConnection() == null) {
            return null;
        }
        try {
            List<CompletionItem> items = new ArrayList<>();
            for (String name : shell.getConnection().listCollectionNames(database, false)) {
                items.add(new CompletionItem(name, "collection"));
            }
            return items;
        } catch (Exception e) {
            Logger.debug(e, "Could not list the collections of {0}", database);
            return null;
        }
    }
}
