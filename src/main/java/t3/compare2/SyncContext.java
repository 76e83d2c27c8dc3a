package t3.compare2;

import java.util.List;

import app.compare.ComparisonConfig;
import t3.datacompare.model.ComparisonJob;

/**
 * The comparisons that a compare and sync tab hands to its runner to start.
 */
public class SyncContext extends ComparisonJob {

    public SyncContext(List<? extends ComparisonConfig> comparisons) {
        super(comparisons);
    }
}
