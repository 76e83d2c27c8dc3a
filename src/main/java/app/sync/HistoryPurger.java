/*
 * Manages the SQLite history directory in two ways: purgeHistory deletes every history file at
 * once, and start runs one HistoryCleaner on a private single-thread executor to trim by size or
 * age. The static runningFlag is shared by all cleaners, and getHistorySize and compareRecords
 * supply the size measure and ordering that the cleaner relies on.
 */
package app.sync;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.pmw.tinylog.Logger;

import t3.db.pool.SqliteDatabase;
import app.utils.BackgroundTask;

public class HistoryPurger {
    final String prefix = "[ " + HistoryPurger.class.getSimpleName() + " ] ";
    /**
     * Static, so one flag guards cleaning across all HistoryPurger instances.
     */
    final static AtomicBoolean runningFlag = new AtomicBoolean(false);
    private final ExecutorService executor = Executors.newSingleThreadExecutor(BackgroundTask.threadFactory(HistoryPurger.class.getSimpleName()));

    public static void purgeHistory() {
        try {
            if (!Files.exists(SqliteDatabase.historyDir)) {
                return;
            }
            // Renaming to dir_<millis>_delete_me first moves the files off the live path before
            // deletion starts.
            Optional<Path> opt = renameForDeletion(SqliteDatabase.historyDir);
            if (opt.isPresent()) {
                Path path = opt.get();
                // Only regular files are deleted; removing the renamed directory afterwards throws
                // if it still holds subdirectories, and that lands in the catch.
                deleteFilesIn(path);
                Files.deleteIfExists(path);
            } else {
                // When the rename fails, files are deleted in place and the directory itself
                // remains.
                deleteFilesIn(SqliteDatabase.historyDir);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private static void deleteFilesIn(Path path) throws IOException {
        try (Stream<Path> stream = Files.walk(path)) {
            List<Path> list = stream.toList();
            for (Path p : list) {
                if (Files.isRegularFile(p)) {
                    Files.deleteIfExists(p);
                }
            }
        }
    }

    private static Optional<Path> renameForDeletion(Path dir) {
        String destination = null;
        try {
            destination = dir.toString() + "_" + System.currentTimeMillis() + "_delete_me";
            File src = dir.toFile();
            File dst = new File(destination);
            // File.renameTo reports failure by returning false rather than by throwing.
            boolean success = src.renameTo(dst);
            if (!success) {
                return Optional.empty();
            }
            return Optional.of(Path.of(destination));
        } catch (Exception e) {
            Logger.error(e);
            try {
                if (destination != null) {
                    Files.deleteIfExists(Path.of(destination));
                }
            } catch (Exception ex) {
                Logger.error(e);
            }

            return Optional.empty();
        }
    }

    public void start() {
        executor.execute(new HistoryCleaner(this));
        // shutdown right after execute lets the queued cleaner finish but rejects any later start
        // on this instance, so each purger runs once.
        executor.shutdown();
    }

    // size of the history directory without the c.db file
    final long getHistorySize() {
        Path p = Path.of(SqliteDatabase.historyDir.toString(), File.separator, "c.db");
        long bt = 0;
        if (Files.exists(p)) {
            bt += FileUtils.sizeOf(p.toFile());
        }

        // For example, a 50 MB directory holding a 10 MB c.db measures 40 MB.
        return FileUtils.sizeOfDirectory(SqliteDatabase.historyDir.toFile()) - bt;
    }

    /**
     * Ascending by time, so a PriorityQueue using it yields the oldest record first; a null time
     * throws.
     */
    final int compareRecords(HistoryEntry a1, HistoryEntry a2) {
        return a1.record.getTime().compareTo(a2.record.getTime());
    }
}
