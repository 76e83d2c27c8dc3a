package t3.tasks.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Checks the number of collection pairs of a data compare before it goes ahead.
 */
public final class ComparisonLimits {

    private ComparisonLimits() {
    }

    /** False when there is nothing to compare; the user is told why. */
    public static boolean confirm(Shell shell, int comparisons, CollectionView when) {
        if (comparisons <= 0) {
            MessageDialog.openInformation(shell, "Nothing to compare",
                    when == CollectionView.JOB_EXECUTION
                            ? "Add at least one pair of collections before running the comparison."
                            : "There are no pairs of collections to compare.");
            return false;
        }
        return true;
    }
}
