package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The body of a clause group: two columns, a guide label and a member panel in each row, with the
 * guides joined by the group's connector lines.
 */
class ConnectionNode extends Composite {
   ConnectionNode(ClauseGroup group) {
      super(group, SWT.NONE);
      this.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).margins(0, 0).spacing(0, 4)
            .extendedMargins(5, 5, 0, 5).build());
      this.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).span(2, 1).build());
   }
}
