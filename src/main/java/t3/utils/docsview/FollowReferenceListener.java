package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the document that the selected reference points to.
 */
class FollowReferenceListener extends SelectionAdapter {
  final DocsViewBase view;

  FollowReferenceListener(DocsViewBase view) {
    this.view = view;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    view.followReference();
  }
}
