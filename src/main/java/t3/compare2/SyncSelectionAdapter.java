/*
 * Selection handler that only stores a sync context, a shell and a comparison runner; it overrides
 * no selection methods.
 */
package t3.compare2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.widgets.Shell;

public class SyncSelectionAdapter extends SelectionAdapter {

  private SyncContext syncContext;
  private Shell shell;
  private ComparisonRunner runner;

  public SyncSelectionAdapter(SyncContext syncContext, Shell shell, ComparisonRunner runner) {
    super();
    this.syncContext = syncContext;
    this.shell = shell;
    this.runner = runner;
  }
}
