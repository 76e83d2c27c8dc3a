package t3.utils.connman.store;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import app.utils.XmlSerializer;
import app.utils.connman.CollectionNames;
import t3.utils.connman.events.ConnectionListener;

/**
 * The locally stored connections of one kind, kept in an XML list file of the roaming directory
 * (the name prefix, the format version and the suffix). Older files are read once when the current
 * one does not exist yet; listeners hear of every change.
 *
 * @param <T> the stored connection type
 * @param <S> the session type that the connections open
 */
public abstract class ConnectionStoreBase<T extends CollectionNames, S> {
    /** The version of the list files written by this build; the legacy files are those below it. */
    private static final int FORMAT_VERSION = 37;

    private final Shell shell;
    private final String prefix;
    private final String suffix;
    private final List<ConnectionListener> listeners = new CopyOnWriteArrayList<>();
    private Map<UUID, T> connections;

    protected ConnectionStoreBase(Shell shell, String prefix, String suffix) {
        this.shell = shell;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    /** The files of earlier formats, newest first. */
    protected abstract List getLegacyFiles();

    /** Shown when a newer format of the file exists, written by an upgraded tool. */
    protected abstract String getFormatChangedMessage();

    /** Hands the stored connections on after the file has been written. */
    protected abstract void saveAll(List resources);

    private Path getFile(int version) {
        return AppPaths.getRoamingDirectoryFile(prefix + version + suffix);
    }

    /** The stored connections, read from the file on the first call. */
    public synchronized List<T> getConnections() {
        if (connections == null) {
            connections = new LinkedHashMap<>();
            for (T item : load()) {
                connections.put(item.getId(), item);
            }
        }
        return new ArrayList<>(connections.values());
    }

    public synchronized void insertNodes(List<? extends T> nodes) {
        getConnections();
        nodes.forEach(node -> connections.put(node.getId(), node));
        changed();
    }

    public synchronized void putNodes(Map<UUID, ? extends T> nodes) {
        getConnections();
        connections.putAll(nodes);
        changed();
    }

    public synchronized void removeNodes(Collection<? extends T> nodes) {
        getConnections();
        nodes.forEach(node -> connections.remove(node.getId()));
        changed();
    }

    public void addListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConnectionListener listener) {
        listeners.remove(listener);
    }

    private void changed() {
        save();
        listeners.forEach(ConnectionListener::connectionsChanged);
    }

    private synchronized void save() {
        List<T> all = new ArrayList<>(connections.values());
        Path file = getFile(FORMAT_VERSION);
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, XmlSerializer.toXml(all), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.error(e, "Could not save the connections to {}", file);
        }
        saveAll(all);
    }

    @SuppressWarnings("unchecked")
    private List<T> load() {
        warnIfNewerFormat();
        List<Path> candidates = new ArrayList<>();
        candidates.add(getFile(FORMAT_VERSION));
        candidates.addAll(getLegacyFiles());
        for (Path file : candidates) {
            if (file == null || !Files.exists(file)) {
                continue;
            }
            try {
                Object read = XmlSerializer.fromXml(Files.readString(file, StandardCharsets.UTF_8));
                if (read instanceof List) {
                    Logger.info("Read the connections from {}", file);
                    return new ArrayList<>((List<T>) read);
                }
                Logger.warn("Unexpected content in {}", file);
            } catch (Exception e) {
                Logger.error(e, "Could not read the connections from {}", file);
            }
        }
        return new ArrayList<>();
    }

    private void warnIfNewerFormat() {
        if (!Files.exists(getFile(FORMAT_VERSION + 1))) {
            return;
        }
        Logger.warn(getFormatChangedMessage());
        if (shell != null && !shell.isDisposed()) {
            Display display = shell.getDisplay();
            display.asyncExec(() -> MessageDialog.openWarning(shell, "Connection settings", getFormatChangedMessage()));
        }
    }
}
