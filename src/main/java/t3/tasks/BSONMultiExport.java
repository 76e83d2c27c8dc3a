package t3.tasks;

import java.util.UUID;

/**
 * The source of a BSON import from a mongodump folder: the folder (empty until the user picks
 * one) and the connection that the data goes to.
 */
public class BSONMultiExport {

    private String folder;
    private final UUID connectionId;

    public BSONMultiExport(String folder, UUID connectionId) {
        this.folder = folder;
        this.connectionId = connectionId;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public UUID getConnectionId() {
        return connectionId;
    }
}
