package t3.utils.importexport.incremental;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import app.utils.document.DocumentNode;
import app.utils.uuid.AppContext;
import app.utils.uuid.PropertyStore;
import t3.utils.json.JsonFormatter;

/**
 * Remembers, for each incremental export unit, the last value of its incremental field that was
 * exported: values are collected while a run writes and kept only when the run succeeds, so the
 * next run starts after them.
 */
public final class ExportLockRegistry {

    private static final String STORE = "IncrementalExports";

    private static final ExportLockRegistry INSTANCE = new ExportLockRegistry();

    /** The last value seen by each running unit, as shell text, with its field. */
    private final Map<UUID, String[]> pending = new ConcurrentHashMap<>();

    private ExportLockRegistry() {
    }

    public static ExportLockRegistry getInstance() {
        return INSTANCE;
    }

    /** Notes the value of the incremental field of a document that the unit has written. */
    public void recordValue(UUID unitId, String field, DocumentNode node) {
        pending.put(unitId, new String[] {field, JsonFormatter.format(node.getValue())});
    }

    /** Keeps the last value the unit's run wrote. */
    public void onExportSucceeded(UUID unitId) {
        String[] last = pending.remove(unitId);
        if (last == null) {
            return;
        }
        PropertyStore store = AppContext.current().getStore(STORE);
        store.put(unitId + ".field", last[0]);
        store.put(unitId + ".value", last[1]);
        store.save();
    }

    /** Forgets what the failed run wrote, so the next run exports it again. */
    public void onExportFailed(UUID unitId) {
        pending.remove(unitId);
    }
}
