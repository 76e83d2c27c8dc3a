package t3.eldanex.gui.bookmark;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.pmw.tinylog.Logger;

import app.utils.AppPaths;
import app.utils.SettingsFile;
import app.utils.uuid.AppSettings;

/**
 * Base of the stores that keep the history of queries run for one kind of entry, newest first,
 * in a settings file, trimmed to the history size of the settings.
 */
public abstract class HistoryStoreBase {

    private static final int DEFAULT_SIZE = 100;

    private List<OpenTarget> entries;
    private int maxSize = -1;

    /** The key under which the entries are stored in the settings file. */
    protected abstract String getSettingsKey();

    protected abstract String getSettingsFileName();

    /** The entries read from the settings file, or null when there is no file. */
    protected abstract List loadHistory();

    public static int getDefaultSize() {
        return DEFAULT_SIZE;
    }

    public synchronized void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        if (entries != null && trim()) {
            saveEntries();
        }
    }

    /** Adds the entry as the newest one; an older entry with the same text is dropped. */
    public synchronized void record(OpenTarget entry) {
        List<OpenTarget> list = getEntries();
        list.removeIf(e -> Objects.equals(e.getQueryText(), entry.getQueryText()));
        list.add(0, entry);
        trim();
        saveEntries();
    }

    /** The entries whose text contains the query, ignoring case; all of them for a blank query. */
    public synchronized List<OpenTarget> findEntries(String query) {
        String needle = query == null ? "" : query.trim().toLowerCase();
        List<OpenTarget> found = new ArrayList<>();
        for (OpenTarget entry : getEntries()) {
            String text = entry.getQueryText();
            if (needle.isEmpty() || (text != null && text.toLowerCase().contains(needle))) {
                found.add(entry);
            }
        }
        return found;
    }

    public synchronized boolean removeEntries(List<OpenTarget> removed) {
        boolean changed = getEntries().removeAll(removed);
        if (changed) {
            saveEntries();
        }
        return changed;
    }

    public synchronized void clearEntries() {
        getEntries().clear();
        saveEntries();
    }

    /** The list stored under the settings key, or null when the file or the key is missing. */
    protected Object readSettings() {
        Map settings = SettingsFile.readMap(getSettingsPath());
        return settings == null ? null : settings.get(getSettingsKey());
    }

    /** The loaded entries, without nulls, trimmed to the history size. */
    protected List<OpenTarget> prepareItems(List<OpenTarget> items) {
        List<OpenTarget> result = new ArrayList<>(items);
        result.removeIf(Objects::isNull);
        int size = getMaxSize();
        return size > 0 && result.size() > size ? new ArrayList<>(result.subList(0, size)) : result;
    }

    private List<OpenTarget> getEntries() {
        if (entries == null) {
            List loaded = loadHistory();
            entries = loaded == null ? new ArrayList<>() : new ArrayList<>(loaded);
        }
        return entries;
    }

    private int getMaxSize() {
        if (maxSize < 1) {
            maxSize = AppSettings.getInstance().getMaxHistorySize();
        }
        return maxSize;
    }

    private boolean trim() {
        int size = getMaxSize();
        boolean trimmed = false;
        while (size > 0 && entries.size() > size) {
            entries.remove(entries.size() - 1);
            trimmed = true;
        }
        return trimmed;
    }

    private void saveEntries() {
        List<Map> list = new ArrayList<>();
        for (OpenTarget entry : entries) {
            list.add(entry.toMap());
        }
        Map settings = new HashMap();
        settings.put(getSettingsKey(), list);
        SettingsFile.writeMap(getSettingsPath(), settings);
        Logger.debug("Saved {} history entries to {}", list.size(), getSettingsFileName());
    }

    private Path getSettingsPath() {
        return AppPaths.getRoamingFile(getSettingsFileName());
    }
}
