package t3.utils.export.records;

import t3.utils.export.DocsTableViewStateConverter;

/**
 * One file location that a records export writes to; the completion notice names its path.
 */
public class RecordsTarget {
    private final DocsTableViewStateConverter target;

    public RecordsTarget(DocsTableViewStateConverter target) {
        this.target = target;
    }

    public DocsTableViewStateConverter getTarget() {
        return target;
    }
}
