package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.DragDataRegistry;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

/**
 * Placeholder that always ends the projection container. Fields dropped on it, or a double-click,
 * add projection fields.
 */
public class ProjectionEmptyPanel extends ContainerItem {
   private final Label addButton;
   private final Label hintLabel;

   public ProjectionEmptyPanel(Composite parent, ProjectionContainer2 container) {
      super(parent, SWT.NONE, container);
      this.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).margins(5, 5).spacing(5, 5).build());
      this.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WHITE));
      // A dashed border marks the panel as a drop zone.
      this.addPaintListener(event -> {
         Rectangle bounds = this.getBounds();
         event.gc.setAntialias(SWT.ON);
         event.gc.setLineStyle(SWT.LINE_DASH);
         event.gc.setLineWidth(2);
         event.gc.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
         event.gc.drawRectangle(0, 0, bounds.width, bounds.height);
      });
      this.addButton = new Label(this, SWT.NONE);
      this.addButton.setImage(IconFactory.getImage(IconName.Add));
      this.addButton.setLayoutData(GridDataBuilder.create().align(SWT.END, SWT.CENTER).grab(true, false).build());
      this.addButton.setBackground(this.getBackground());
      this.addButton.addMouseListener(new ItemDoubleClickListener(this));
      this.hintLabel = new Label(this, SWT.NONE);
      this.hintLabel.setText("Drag and drop fields here or double-click");
      this.hintLabel.setLayoutData(GridDataBuilder.create().align(SWT.BEGINNING, SWT.CENTER).grab(true, false).build());
      this.hintLabel.setBackground(this.getBackground());
      this.hintLabel.addMouseListener(new ProjectionDoubleClickListener(this));
      this.addMouseListener(new ProjectionDoubleClickListener(this));
      DropTarget target = new DropTarget(this, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
      target.setTransfer(new Transfer[] { TextTransfer.getInstance() });
      target.addDropListener(new DropTargetAdapter() {
         @Override
         public void dragEnter(DropTargetEvent event) {
            ProjectionEmptyPanel.this.container.setDropTarget(ProjectionEmptyPanel.this);
            ProjectionEmptyPanel.this.container.pushState(ProjectionEmptyPanel.this);
            ProjectionEmptyPanel.this.container.redraw();
         }

         @Override
         public void dragLeave(DropTargetEvent event) {
            if (ProjectionEmptyPanel.this.container.popState(ProjectionEmptyPanel.this)) {
               ProjectionEmptyPanel.this.container.setDropTarget(null);
               ProjectionEmptyPanel.this.container.redraw();
            }
         }

         @Override
         public void drop(DropTargetEvent event) {
            if (event.data instanceof String) {
               ProjectionFieldEditor.dropData(ProjectionEmptyPanel.this.container, ProjectionEmptyPanel.this,
                     DragDataRegistry.take((String) event.data));
            }
         }
      });
   }
}
