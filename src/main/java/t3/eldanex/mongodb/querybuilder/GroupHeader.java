package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * The header row of a clause group, holding its glue combo, title and buttons.
 */
class GroupHeader extends Composite {
   GroupHeader(ClauseGroup group) {
      super(group, SWT.NONE);
   }
}
