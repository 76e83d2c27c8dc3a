/*
 * Turns a finished ComparisonJob into display rows. rebuild reads the job's id collections and
 * field-mode keys into four lists of DiffEntry, each tagged with a DiffSide and the poller's
 * source and target configs. getAllSorted merges the four lists into a new list ordered by
 * DiffRowComparator. The getters return the live lists, so a later rebuild changes what earlier
 * callers hold.
 */
package app.diff.compare;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.util.Pair;

import app.diff.rows.DiffEntry;
import app.compare.ComparisonJob;
import app.fetch.DocumentKey;
import app.utils.document.DiffSide;

public class DiffCollector {
    private final ComparisonJob source;
    private final List<DiffEntry> differing = new ArrayList<>();
    private final List<DiffEntry> sourceOnly = new ArrayList<>();
    private final List<DiffEntry> targetOnly = new ArrayList<>();

    private final List<DiffEntry> rowDiffs = new ArrayList<>();

    public DiffCollector(ComparisonJob source) {
        this.source = source;
    }

    public List<DiffEntry> getDiffering() {
        return differing;
    }

    public List<DiffEntry> getSourceOnly() {
        return sourceOnly;
    }

    public List<DiffEntry> getTargetOnly() {
        return targetOnly;
    }

    public ComparisonJob getSource() {
        return source;
    }

    public List<DiffEntry> getAllSorted() {
        // Sized to the four lists so the merge never has to grow the array.
        List<DiffEntry> result = new ArrayList<>(differing.size() + sourceOnly.size() + targetOnly.size() + rowDiffs.size());
        result.addAll(differing);
        result.addAll(sourceOnly);
        result.addAll(targetOnly);
        result.addAll(rowDiffs);
        // Collections.sort is stable, so rows the comparator ties keep the order they were added
        // in: differing, source-only, target-only, then field-mode rows.
        Collections.sort(result, new DiffRowComparator(this));

        return result;
    }

    public void rebuild() {
        // Clearing first makes rebuild repeatable; a second call would otherwise duplicate every
        // row.
        differing.clear();
        sourceOnly.clear();
        targetOnly.clear();
        rowDiffs.clear();

        for (Pair<Object, Object> entry : source.getSourceIds()) {
            // Each pair fills both values, with first on the left and second on the right.
            differing.add(new DiffEntry(DiffSide.DIFFERING, source.getPoller().getSourceConfig(), source.getPoller().getTargetConfig(), entry.getFirst(), entry.getSecond()));
        }

        for (Object entry : source.getIdenticalIds()) {
            // These entries carry only a left value; the right is null.
            sourceOnly.add(new DiffEntry(DiffSide.SOURCE_ONLY, source.getPoller().getSourceConfig(), source.getPoller().getTargetConfig(), entry, null));
        }

        for (Object entry : source.getDifferingIds()) {
            // These entries carry only a right value; the left is null.
            targetOnly.add(new DiffEntry(DiffSide.TARGET_ONLY, source.getPoller().getSourceConfig(), source.getPoller().getTargetConfig(), null, entry));
        }

        for (DocumentKey entry : source.getFieldMode()) {
            // The same key id goes on both sides, so describeLeft and describeRight differ only in
            // database and collection.
            rowDiffs.add(new DiffEntry(DiffSide.DIFFERING, source.getPoller().getSourceConfig(), source.getPoller().getTargetConfig(), entry.getId(), entry.getId()));
        }
    }
}
