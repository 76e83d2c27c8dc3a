package app.utils;

import t3.utils.connman.version.MongoServerVersion;
import t3.utils.connman.version.MongoToolVersion;

/**
 * The server and shell versions from which a completion item applies, shown beside the item.
 */
public class RendererPair {

    private final MongoServerVersion serverVersion;
    private final MongoToolVersion mongoShellVersion;
    private final MongoToolVersion intelliShellVersion;

    public RendererPair(CompletionItem item, MongoServerVersion serverVersion, MongoToolVersion mongoShellVersion,
            MongoToolVersion intelliShellVersion) {
        this.serverVersion = serverVersion;
        this.mongoShellVersion = mongoShellVersion;
        this.intelliShellVersion = intelliShellVersion;
    }

    public MongoServerVersion getAnyVersion() {
        return serverVersion;
    }

    public MongoToolVersion getMongoVersion() {
        return mongoShellVersion;
    }

    /** The version of mongosh, the shell that IntelliShell runs. */
    public MongoToolVersion getMongoshVersion() {
        return intelliShellVersion;
    }
}
