package t3.db.pool;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BiConsumer;

import org.pmw.tinylog.Logger;

/**
 * Registry of open SQLite databases, keyed by JDBC url.
 */
public class DatabaseRegistry {

    /**
     * The Databases.
     */
    private static final ConcurrentHashMap databases = new ConcurrentHashMap<String, SqliteDatabase>();
    /**
     * The Exclusive Databases. These are released via {@link DatabaseRegistry#releaseExclusive(String)}.
     */
    private static final ConcurrentHashMap exclusiveDatabases = new ConcurrentHashMap<String, SqliteDatabase>();
    /**
     * The Lock.
     */
    private static final ReentrantLock lock = new ReentrantLock();
    /**
     * The Lock released.
     */
    private static final Condition lockReleased = lock.newCondition();

    /**
     * Open a Database (db name).
     * In the case of an unavailable database connection BLOCKS until database becomes available
     *
     * @param dbName the db name
     * @return the sqlite database
     */
    public static SqliteDatabase open(String dbName) {
        try {
            lock.lock();
            String url = buildUrl(dbName);
            // Loops rather than checking once, since signalAll wakes every waiter and the url may
            // be taken exclusively again before this thread runs.
            while (exclusiveDatabases.containsKey(url))
                lockReleased.await();
            // Check and insert both happen under the lock, so at most one SqliteDatabase is
            // created per url.
            if (!databases.containsKey(url))
                databases.put(url, new SqliteDatabase(url));
            return (SqliteDatabase) databases.get(url);
        } catch (Exception e) {
            Logger.error(e);
            throw new DatabaseException(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Open a Database (db name).
     * In the case of an unavailable database connection THROWS TimeoutException
     *
     * @param dbName  the db name
     * @param timeout the timeout
     * @param unit    the unit
     * @return the sqlite database
     * @throws TimeoutException the timeout exception
     */
    public static SqliteDatabase openWithTimeout(String dbName, long timeout, TimeUnit unit) throws TimeoutException {
        try {
            lock.lock();
            String url = buildUrl(dbName);
            // Waits until the url is released or the timeout runs out; a signal for any other url
            // also ends a wait, so the url is checked again after each one.
            long nanos = unit.toNanos(timeout);
            while (exclusiveDatabases.containsKey(url)) {
                if (nanos <= 0)
                    throw new TimeoutException("Access to this database can not be gained, since it's in exclusive use already.");
                nanos = lockReleased.awaitNanos(nanos);
            }
            if (!databases.containsKey(url))
                databases.put(url, new SqliteDatabase(url));
            return (SqliteDatabase) databases.get(url);
        } catch (InterruptedException | SQLException e) {
            Logger.error(e);
            throw new DatabaseException(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Attempt to obtain a database instance for exclusive use.
     * In the case this instance is already open non-exclusively, it returns {@code Optional.empty()}.
     * <p>Note# Caller MUST close and unlock obtained database! @see {@link DatabaseRegistry#releaseExclusive(String)}</p>
     */
    public static Optional tryOpenExclusive(String dbName) {
        try {
            // Builds the url from dbName as given, without the history directory or ".db", so it
            // matches buildUrl keys only if the caller passes that full path.
            String url = "jdbc:sqlite:" + dbName;
            lock.lock();
            // Refused while the url is open for shared use; calling this again for the same url
            // returns the same exclusive instance.
            if (databases.containsKey(url))
                return Optional.empty();
            if (!exclusiveDatabases.containsKey(url))
                exclusiveDatabases.put(url, new SqliteDatabase(url));
            return Optional.ofNullable((SqliteDatabase) exclusiveDatabases.get(url));
        } catch (Exception e) {
            Logger.error(e);
            throw new DatabaseException(e);
        } finally {
            lock.unlock();
        }
    }

    public static void delete(String dbName) {
        try {
            lock.lock();
            SqliteDatabase database = (SqliteDatabase) databases.remove(buildUrl(dbName));
            if (database != null)
                database.close();

            SqliteDatabase exclusiveDatabase = (SqliteDatabase) exclusiveDatabases.remove(buildUrl(dbName));
            if (exclusiveDatabase != null)
                exclusiveDatabase.close();

            // Deletes the file only after both registry entries are closed and removed, while the
            // lock is still held, so open() cannot reopen it in between.
            deleteFile(Path.of(SqliteDatabase.historyDir + File.separator + dbName + ".db"));
        } catch (Exception e) {
            Logger.error(e);
            throw new DatabaseException(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Is open boolean.
     *
     * @param dbName the db name
     * @return the boolean
     */
    public static boolean isOpen(String dbName) {
        try {
            lock.lock();
            // Forms the url as tryOpenExclusive does, so the database file's path finds the
            // database that open() opened under its name.
            return databases.containsKey("jdbc:sqlite:" + dbName);
        } catch (Exception e) {
            Logger.error(e);
            throw new DatabaseException(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Close all.
     */
    public static void closeAll() {
        try {
            lock.lock();
            // Closes everything before clearing both maps; if a close throws, the maps stay
            // unchanged.
            databases.forEach((BiConsumer<String, SqliteDatabase>) (key, value1) -> value1.close());
            exclusiveDatabases.forEach((BiConsumer<String, SqliteDatabase>) (key, value) -> value.close());
            databases.clear();
            exclusiveDatabases.clear();
        } catch (Exception e) {
            Logger.error(e);
            throw new DatabaseException(e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Refer to {@link DatabaseRegistry#tryOpenExclusive} for further info.
     *
     * @param dbName the db name
     */
    public static void releaseExclusive(String dbName) {
        try {
            lock.lock();
            // Must form the url the same way tryOpenExclusive does, or the entry is not found.
            String url = "jdbc:sqlite:" + dbName;
            SqliteDatabase database = (SqliteDatabase) exclusiveDatabases.remove(url);
            if (database != null)
                database.close();
            // Signals even when nothing was removed, so waiting openers always check their url
            // again.
            lockReleased.signalAll();
        } catch (Exception e) {
            Logger.error(e);
            throw new DatabaseException(e);
        } finally {
            lock.unlock();
        }
    }

    private static void deleteFile(Path path) {
        try {
            Files.deleteIfExists(path);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Example: dbName "a" gives "jdbc:sqlite:" + historyDir + separator + "a.db".
     */
    private static String buildUrl(String dbName) {
        return "jdbc:sqlite:" + SqliteDatabase.historyDir + File.separator + dbName + ".db";
    }
}
