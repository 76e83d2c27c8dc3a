package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * The duplicate button of a criterion: adds a copy of it right below.
 */
class PreferenceContentProvider extends SelectionAdapter {
   final CriterionPanel panel;

   PreferenceContentProvider(CriterionPanel panel) {
      this.panel = panel;
   }

   public void widgetSelected(SelectionEvent event) {
      this.panel.getGroup().duplicateCondition(this.panel);
   }
}
