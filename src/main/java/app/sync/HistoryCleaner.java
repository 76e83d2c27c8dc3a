/*
 * Trims the SQLite history databases in the history directory by total size, by record age, or
 * both, as set in AppSettings. run takes the shared running flag so that only one cleaner works at
 * a time, then walks every file in the directory. For each eligible file, purgeBySize and
 * purgeByDate open it exclusively, load the collection-to-table mappings and queue every action
 * record oldest first. They delete whole actions through deleteActions, which removes an action
 * from its collection table and its summary table in one commit.
 */
package app.sync;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.HashSet;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

import t3.db.pool.DatabaseRegistry;
import t3.db.pool.SqliteDatabase;
import app.storage.sqlite.ActionRecordDao;
import app.store.model.ActionRecord;
import t3.utils.gui.preferences.pages.SizeLimit;
import t3.utils.gui.preferences.pages.PeriodUnit;
import t3.utils.gui.preferences.KeymapOwner;
import app.utils.uuid.AppSettings;

/**
 * Uses its HistoryPurger for the log prefix, the size measure and the record ordering.
 */
class HistoryCleaner implements Runnable {
    final HistoryPurger owner;

    HistoryCleaner(HistoryPurger owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // only the instance that took the flag may release it
        boolean acquired = false;
        try {
            Logger.info(LocalDateTime.now() + owner.prefix + " -> run");

            // Checked before the flag is taken, so a missing directory returns without touching
            // the flag.
            if (!Files.exists(SqliteDatabase.historyDir)) {
                Logger.warn(LocalDateTime.now() + owner.prefix + " -> file [" + SqliteDatabase.historyDir + "] doesn't exist -> return");
                return;
            }

            // runningFlag is static on HistoryPurger, so this check covers every purger in the
            // process; a second concurrent run logs and returns.
            if (!HistoryPurger.runningFlag.compareAndSet(false, true)) {
                Logger.info(LocalDateTime.now() + owner.prefix + " -> one instance is busy with cleaning so return");
                return;
            }
            acquired = true;

            // The two modes are independent; with both on, the size pass runs first and the date
            // pass works on what is left.
            boolean size = AppSettings.getInstance().isPurgeCollectionHistoryBySizeLimit();
            boolean date = AppSettings.getInstance().isPurgeCollectionHistoryByDateLimit();

            if (size) {
                Logger.info(LocalDateTime.now() + owner.prefix + " -> enablePurgeHistoryBySizeLimit is enabled");
                SizeLimit limit = SizeLimit.parse(AppSettings.getInstance().getCollectionHistoryLimit());
                long sizeOfDirBt = owner.getHistorySize();
                long historyLimitBt = limit.getLimitBytes();
                // Nothing is deleted at or below the limit, for example 40 MB of history against a
                // 50 MB limit.
                if (sizeOfDirBt > historyLimitBt) {
                    try (Stream<Path> stream = Files.walk(SqliteDatabase.historyDir)) {
                        // The walked list includes directories and the history directory itself;
                        // purgeBySize ignores anything that is not a regular file.
                        for (Path path : stream.toList()) {
                            purgeBySize(sizeOfDirBt, historyLimitBt, path);
                            // Measured again after each file, while purgeBySize also checks the
                            // current size before every deletion.
                            sizeOfDirBt = owner.getHistorySize();
                        }
                    }
                } else {
                    Logger.info(LocalDateTime.now() + owner.prefix + "-> sizeOfDirBt [" + sizeOfDirBt + "] is <= than historyLimitBt [" + historyLimitBt + "] -> skip cleaning");
                }
            }

            if (date) {
                Logger.info(LocalDateTime.now() + owner.prefix + " -> enablePurgeHistoryByDateLimit is enabled");

                KeymapOwner limit = KeymapOwner.parse(AppSettings.getInstance().getCollectionHistoryPurgePeriod());

                try (Stream<Path> stream = Files.walk(SqliteDatabase.historyDir)) {
                    for (Path path : stream.toList()) {
                        purgeByDate(limit, path);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(e);
            // Any failure, such as a failed delete in one file, ends the run here, so files later
            // in the walk are not processed on this run.
            Thread.currentThread().interrupt();
        } finally {
            if (acquired) {
                HistoryPurger.runningFlag.set(false);
            }
        }
    }

    private void purgeByDate(KeymapOwner limit, Path path) throws SQLException {
        // Any path whose text contains c.db is skipped, so a file named abc.db is left alone as
        // well as c.db itself.
        if (Files.isRegularFile(path) && !path.toString().contains("c.db")) {
            if (DatabaseRegistry.isOpen(path.toString())) {
                Logger.info(LocalDateTime.now() + owner.prefix + " -> database is opened, so skip it: " + path);
                return;
            }

            // compareRecords orders by record time ascending, so poll returns the oldest record
            // first.
            PriorityQueue<HistoryEntry> timeBasedQueue = new PriorityQueue<>((a1, a2) -> {
                return owner.compareRecords(a1, a2);
            });

            // Empty when the file could not be taken exclusively; that case falls to the else
            // branch and the file is skipped.
            Optional<SqliteDatabase> opt = DatabaseRegistry.tryOpenExclusive(path.toString());

            if (opt.isPresent()) {
                try (Connection c = opt.get().getConnection()) {
                    ActionRecordDao dao = new ActionRecordDao(() -> c);

                    // Records from all collections in this file share one queue, so age order
                    // holds across collections.
                    for (CollectionMapping collectionMapping : loadCollections(c)) {
                        dao.getRecords(collectionMapping.summaryTable).forEach(record -> {
                            timeBasedQueue.add(new HistoryEntry(collectionMapping.collectionTable, collectionMapping.summaryTable, record));
                        });
                    }

                    while (!timeBasedQueue.isEmpty()) {
                        HistoryEntry historyEntry = timeBasedQueue.poll();
                        ActionRecord record = historyEntry.record;
                        String collectionTable = historyEntry.collectionTable;
                        String summaryTable = historyEntry.summaryTable;

                        LocalDateTime time = record.getTime();
                        long actionId = record.getActionId();

                        // Only MONTH and DAY limits delete anything; any other unit leaves every
                        // record in place.
                        if (limit.getUnit() == PeriodUnit.MONTH) {
                            // ChronoUnit counts whole units only. A record from the 15th at 12:00
                            // is one month old on the 15th two months later at 11:00, so a limit
                            // of 2 keeps it.
                            long between = ChronoUnit.MONTHS.between(time, LocalDateTime.now());

                            if (between >= limit.getAmount()) {
                                deleteActions(c, actionId, collectionTable, summaryTable);
                            }
                        } else if (limit.getUnit() == PeriodUnit.DAY) {
                            // A record 3 days and 1 hour old counts as 3 days, so a limit of 3
                            // deletes it.
                            long between = ChronoUnit.DAYS.between(time, LocalDateTime.now());

                            if (between >= limit.getAmount()) {
                                deleteActions(c, actionId, collectionTable, summaryTable);
                            }
                        }
                    }
                } finally {
                    // Released in finally, so a failed deletion does not leave the file locked for
                    // later runs.
                    DatabaseRegistry.releaseExclusive(path.toString());
                }
            } else {
                Logger.info(LocalDateTime.now() + owner.prefix + " -> database is opened, so skip it: " + path);
            }

        }
    }

    private void purgeBySize(long sizeOfDirBt, long historyLimitBt, Path path) throws SQLException {
        if (Files.isRegularFile(path) && !path.toString().contains("c.db")) {
            if (DatabaseRegistry.isOpen(path.toString())) {
                Logger.info(LocalDateTime.now() + owner.prefix + " -> database is opened, so skip it: " + path);
                return;
            }

            PriorityQueue<HistoryEntry> timeBasedQueue = new PriorityQueue<>((a1, a2) -> {
                return owner.compareRecords(a1, a2);
            });

            Optional<SqliteDatabase> opt = DatabaseRegistry.tryOpenExclusive(path.toString());

            if (opt.isPresent()) {
                try (Connection c = opt.get().getConnection()) {
                    ActionRecordDao dao = new ActionRecordDao(() -> c);

                    for (CollectionMapping collectionMapping : loadCollections(c)) {
                        dao.getRecords(collectionMapping.summaryTable).forEach(record -> {
                            timeBasedQueue.add(new HistoryEntry(collectionMapping.collectionTable, collectionMapping.summaryTable, record));
                        });
                    }

                    // Stops as soon as the measured size falls to the limit, deleting the oldest
                    // actions first. If the queue empties first, this file's records are used up
                    // and the next file is tried.
                    while (!timeBasedQueue.isEmpty() && owner.getHistorySize() > historyLimitBt) {
                        HistoryEntry historyEntry = timeBasedQueue.poll();
                        ActionRecord record = historyEntry.record;
                        String collectionTable = historyEntry.collectionTable;
                        String summaryTable = historyEntry.summaryTable;

                        deleteActions(c, record.getActionId(), collectionTable, summaryTable);
                    }
                } finally {
                    DatabaseRegistry.releaseExclusive(path.toString());
                }
            } else {
                Logger.info(LocalDateTime.now() + owner.prefix + " -> database is opened, so skip it: " + path);
            }
        }
    }

    private void deleteActions(Connection c, long actionId, String collectionTable, String summaryTable) throws SQLException {
        try {
            // The table name and action id are substituted into a template; the table names come
            // from the mapping table read by loadCollections.
            String collection_query = "delete from $table_name where action_id=$action_id"
                    .replace("$table_name", collectionTable).replace("$action_id", String.valueOf(actionId));

            try (Statement stmt = c.createStatement()) {
                stmt.execute(collection_query);
            }

            String summary_query = "delete from $table_name where action_id=$action_id"
                    .replace("$table_name", summaryTable).replace("$action_id", String.valueOf(actionId));

            try (Statement stmt = c.createStatement()) {
                stmt.execute(summary_query);
            }

            // One commit covers both deletes, so an action's collection rows and summary rows are
            // removed as a unit.
            c.commit();
        } catch (SQLException e) {
            // Rolls back both deletes and rethrows, and the caller's finally still releases the
            // file.
            c.rollback();
            throw e;
        }
    }

    /**
     * Reads every row of collection_name_mapping; collection_id and collection_summary_id hold the
     * names of the two tables that deletes target.
     */
    private HashSet<CollectionMapping> loadCollections(Connection c) throws SQLException {
        String sql = "SELECT collection_name, collection_id, collection_summary_id FROM collection_name_mapping;";
        HashSet<CollectionMapping> mappings = new HashSet<>();

        try (Statement stmt = c.createStatement()) {
            ResultSet rs = stmt.executeQuery(sql);

            while (rs.next()) {
                String collectionName = rs.getString("collection_name");
                String collectionTable = rs.getString("collection_id");
                String summaryTable = rs.getString("collection_summary_id");

                // Duplicate collection names collapse into one mapping, since CollectionMapping
                // compares by name.
                mappings.add(new CollectionMapping(collectionName, collectionTable, summaryTable));
            }
        }

        return mappings;
    }
}
