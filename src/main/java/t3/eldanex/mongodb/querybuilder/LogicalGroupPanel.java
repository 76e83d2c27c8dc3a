package t3.eldanex.mongodb.querybuilder;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.ConsumerDropTarget;
import app.utils.document.DocumentNode;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * The footer that always ends a clause group: double-clicking it adds an empty criterion,
 * dropping fields on it adds a criterion for each, and a panel dropped on it moves to the end of
 * the group.
 */
public class LogicalGroupPanel extends DraggablePanel {
   private final Label addIcon;
   private final Label hintLabel;

   public LogicalGroupPanel(Composite parent, ClauseGroup group) {
      super(parent, SWT.NONE, group);
      this.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).margins(3, 3).spacing(5, 0).build());
      this.addIcon = new Label(this, SWT.NONE);
      this.addIcon.setImage(IconFactory.getImage(IconName.Add));
      this.addIcon.setToolTipText("Double-click to add a query criterion");
      this.addIcon.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).build());
      this.hintLabel = new Label(this, SWT.NONE);
      this.hintLabel.setText("Drag and drop fields here or double-click");
      this.hintLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
      this.addMouseListener(new DoubleClickEditListener(this));
      this.addIcon.addMouseListener(new DoubleClickOpenListener(this));
      this.hintLabel.addMouseListener(new DoubleClickOpenListener(this));
      DropTarget target = new DropTarget(this, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
      target.setTransfer(new Transfer[] { TextTransfer.getInstance() });
      target.addDropListener(new ConsumerDropTarget(this::dropData) {
         @Override
         public void dragEnter(DropTargetEvent event) {
            LogicalGroupPanel.this.group.setDropBefore(LogicalGroupPanel.this);
            LogicalGroupPanel.this.group.redrawAll();
         }
      });
      this.refresh();
   }

   /**
    * Fields dragged from the documents become criteria; a dragged panel moves before this footer.
    */
   private void dropData(Object data) {
      if (data instanceof DraggablePanel) {
         this.group.setDropBefore(this);
         this.group.moveHere((DraggablePanel) data);
      } else if (data instanceof List) {
         for (Object node : (List) data) {
            if (!(node instanceof DocumentNode)) {
               continue;
            }
            if (TypeChecker.isSupportedType(((DocumentNode) node).getValueType())) {
               this.group.addConditionFor((DocumentNode) node);
            } else {
               showUnsupportedType(this.getShell());
            }
         }
      }
   }

   public static void showUnsupportedType(Shell shell) {
      MessageDialog.openWarning(shell, "Unsupported Type",
            "Fields of this type cannot be used in the visual query builder.");
   }

   @Override
   protected void refresh() {
      this.setBackground(this.group.getBackground());
      this.addIcon.setBackground(this.getBackground());
      this.hintLabel.setBackground(this.getBackground());
   }
}
