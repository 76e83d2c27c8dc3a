/*
 * On each resize of its control, updates the collection tab's layout and then saves the sash
 * weights to the tab's config section.
 */
package eldanex.gui;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

import t3.eldanex.mongodb.settings.querybuilder.QueryBuilderUtils;

class ResizeWeightsListener extends ControlAdapter {
  final CollectionTab2 panel;

  ResizeWeightsListener(final CollectionTab2 panel) {
    this.panel = panel;
  }

  public void controlResized(final ControlEvent aEvent) {
    panel.updateLayout();
    // Skipped once the sash is disposed, because SWT rejects calls on disposed widgets.
    if (!panel.sash.isDisposed()) {
      QueryBuilderUtils.writeWeights(panel.configSection, panel.sash.getWeights());
    }
  }

}
