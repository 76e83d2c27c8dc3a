package t3.datacompare.model;

import java.util.List;

import app.compare.ComparisonConfig;

/**
 * A data compare job: the comparisons, each a source and a target collection with their settings,
 * that run together.
 */
public class ComparisonJob {

    private final List<? extends ComparisonConfig> comparisons;

    public ComparisonJob(List<? extends ComparisonConfig> comparisons) {
        this.comparisons = comparisons;
    }

    public List<? extends ComparisonConfig> getComparisons() {
        return comparisons;
    }
}
