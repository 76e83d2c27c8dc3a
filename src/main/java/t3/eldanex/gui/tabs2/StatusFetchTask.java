package t3.eldanex.gui.tabs2;

import java.util.concurrent.Callable;

import org.bson.Document;

/**
 * Runs the serverStatus command on the charts tab's connection.
 */
class StatusFetchTask implements Callable<Document> {
    final PreferenceContentProvider owner;

    StatusFetchTask(PreferenceContentProvider owner) {
        this.owner = owner;
    }

    @Override
    public Document call() {
        return owner.connection.getDatabase("admin").runCommand(new Document("serverStatus", 1));
    }
}
