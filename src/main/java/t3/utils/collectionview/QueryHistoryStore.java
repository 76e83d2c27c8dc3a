package t3.utils.collectionview;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.Deque;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.AppPaths;

/**
 * History of the queries run in collection tabs: keeps the most recent ones in memory and appends
 * each one, as a JSON line, to a history file in the user's data directory.
 */
public final class QueryHistoryStore {

    private static final int MAX_ENTRIES = 500;

    private static final QueryHistoryStore INSTANCE =
            new QueryHistoryStore(AppPaths.getUserDataFile("collection-query-history.jsonl"));

    private final Deque<CollectionTarget> entries = new ArrayDeque<>();
    private final Path file;

    private QueryHistoryStore(Path file) {
        this.file = file;
    }

    public static QueryHistoryStore getInstance() {
        return INSTANCE;
    }

    /**
     * Adds an executed query, newest first, and writes it to the history file.
     */
    public synchronized void add(CollectionTarget query) {
        entries.addFirst(query);
        while (entries.size() > MAX_ENTRIES) {
            entries.removeLast();
        }
        if (file == null) {
            return;
        }
        Document line = new Document()
                .append(QueryDocumentField.QUERY.getFieldValue(), query.getQuery())
                .append(QueryDocumentField.PROJECTION.getFieldValue(), query.getProjection())
                .append(QueryDocumentField.SORT.getFieldValue(), query.getSort())
                .append(QueryDocumentField.SKIP.getFieldValue(), query.getSkip())
                .append(QueryDocumentField.LIMIT.getFieldValue(), query.getLimit())
                .append(QueryDocumentField.TIMESTAMP.getFieldValue(), Instant.now().toEpochMilli());
        try {
            Files.writeString(file, line.toJson() + System.lineSeparator(), StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            Logger.warn(e, "Failed to write query history to {}", file);
        }
    }
}
