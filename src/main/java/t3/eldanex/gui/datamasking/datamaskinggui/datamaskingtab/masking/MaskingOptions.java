package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.masking;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The state of one masking run: the counts of batches, documents and fields masked so far, which
 * the run's log summary reports.
 */
public class MaskingOptions {

    private final Map<String, Object> settings = new LinkedHashMap<>();

    /** Clears the counts for a new run. */
    public void reset() {
        settings.put("batches", 0L);
        settings.put("documents", 0L);
        settings.put("fields", 0L);
    }

    /** Adds the given amount to the named count. */
    public void count(String key, long amount) {
        settings.merge(key, amount, (a, b) -> (Long) a + (Long) b);
    }

    public Map<String, Object> getSettings() {
        return settings;
    }
}
