package t3.utils.state;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.pmw.tinylog.Logger;

/**
 * The saved states of the last session (window layout, open tabs, connection tree), read from
 * the state file at startup and written back to it while the application runs and at shutdown.
 */
public final class StateStore {

    private static final long SAVE_INTERVAL_SECONDS = 30;

    private static StateStore instance;

    private final Path file;
    private final Map<String, DocumentNode> states = new LinkedHashMap<>();
    private boolean readError;
    private boolean dirty;
    private ScheduledExecutorService writer;

    private StateStore(Path file) {
        this.file = file;
    }

    /** Reads the state file; a file that cannot be read leaves the store empty and is reported by hadReadError. */
    public static synchronized void init(Path file) {
        instance = new StateStore(file);
        instance.read();
    }

    public static synchronized StateStore getInstance() {
        if (instance == null) {
            throw new IllegalStateException("StateStore.init has not been called");
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    private void read() {
        if (!Files.isRegularFile(file)) {
            return;
        }
        try (InputStream in = Files.newInputStream(file); ObjectInputStream oin = new ObjectInputStream(in)) {
            states.putAll((Map<String, DocumentNode>) oin.readObject());
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            Logger.error(e, "Could not read the state file {}", file);
            states.clear();
            readError = true;
        }
    }

    public boolean hadReadError() {
        return readError;
    }

    public synchronized DocumentNode get(String id) {
        return states.get(id);
    }

    public synchronized void put(String id, DocumentNode state) {
        states.put(id, state);
        dirty = true;
    }

    public synchronized void remove(String id) {
        if (states.remove(id) != null) {
            dirty = true;
        }
    }

    /** Drops every saved state, so that the next save starts from empty. */
    public synchronized void reset() {
        states.clear();
        dirty = true;
    }

    /** Starts writing changed states to the state file at regular intervals. */
    public synchronized void start() {
        if (writer != null) {
            return;
        }
        writer = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "State writer");
            t.setDaemon(true);
            return t;
        });
        writer.scheduleWithFixedDelay(this::save, SAVE_INTERVAL_SECONDS, SAVE_INTERVAL_SECONDS, TimeUnit.SECONDS);
    }

    /** Stops the periodic writes and writes the states a last time. */
    public void stop() {
        synchronized (this) {
            if (writer != null) {
                writer.shutdownNow();
                writer = null;
            }
        }
        save();
    }

    /** Writes the states to the state file if they changed since the last write. */
    public void save() {
        Map<String, DocumentNode> copy;

        synchronized (this) {
            if (!dirty) {
                return;
            }
            copy = new LinkedHashMap<>(states);
            dirty = false;
        }
        Path temp = file.resolveSibling(file.getFileName() + ".tmp");
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            try (OutputStream out = Files.newOutputStream(temp); ObjectOutputStream oout = new ObjectOutputStream(out)) {
                oout.writeObject(copy);
            }
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Logger.error(e, "Could not write the state file {}", file);
            synchronized (this) {
                dirty = true;
            }
        }
    }
}
