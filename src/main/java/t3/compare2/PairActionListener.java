/*
 * Button handler that disables the page's action button before running its action, so it cannot be
 * pressed again meanwhile.
 */
package t3.compare2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PairActionListener extends SelectionAdapter {

  final ArchiveSourcePage pair;

  PairActionListener(ArchiveSourcePage pair) {
    super();
    this.pair = pair;
  }

  @Override
  public void widgetSelected(SelectionEvent e) {
    pair.actionButton.setEnabled(false);
    pair.performAction();
  }

}
