/*
 * Builds a white, dash-bordered placeholder row for a sort container: a left spacer, an add icon,
 * a hint text and a right spacer in a four-column grid. Each label gets its own mouse listener,
 * built from this panel and the container. A drop target on the panel hands text-transfer drops to
 * EmptyDropListener. All layout, painting and listeners are set up in the constructor.
 */
package t3.eldanex.mongodb.querybuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;

public class EmptyDropPanel extends DraggableItem {
   protected final Label leftSpacer;
   protected final Label addButton;
   protected final Label hintLabel;
   protected final Label rightSpacer;

   public EmptyDropPanel(Composite parent, SortContainer2 container) {
      super(parent, SWT.NONE, container);
      // Four columns, one for each label created below and in the same order; unequal widths let
      // the spacers take all the free space.
      this.setLayout(GridLayoutBuilder.create().numColumns(4).equalWidth(false).margins(5, 5).spacing(5, 5).build());
      this.setBackground(this.getDisplay().getSystemColor(SWT.COLOR_WHITE));
      // Draws a dashed border of width 2 around the whole panel to mark it as a
      // drop zone.
      this.addPaintListener((event) -> {
         // Uses only the width and height of the bounds and draws from 0,0, so the border follows
         // the panel's own size even when its position in the parent changes.
         Rectangle bounds = this.getBounds();
         event.gc.setAntialias(SWT.ON);
         event.gc.setLineStyle(SWT.LINE_DASH);
         event.gc.setLineWidth(2);
         event.gc.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
         event.gc.drawRectangle(0, 0, bounds.width, bounds.height);
      });
      this.leftSpacer = new Label(this, 0);
      // Both spacers grab the extra horizontal space, so the add icon and the hint stay centered
      // between them at any panel width.
      this.leftSpacer.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
      this.leftSpacer.addMouseListener(new SpacerClickListener(this, container));
      // Each label copies the panel's white background, which is set above, so the row reads as
      // one area inside the dashed border.
      this.leftSpacer.setBackground(this.getBackground());
      this.addButton = new Label(this, 0);
      this.addButton.setImage(IconFactory.getImage(IconName.Add));
      this.addButton.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).build());
      // Clicks on the add icon go to AddClauseListener, while the spacers and the hint use their
      // own listener classes.
      this.addButton.addMouseListener(new AddClauseListener(this, container));
      this.addButton.setBackground(this.getBackground());
      this.hintLabel = new Label(this, 0);
      this.hintLabel.setText("Drag and drop fields here or double-click");
      this.hintLabel.setBackground(this.getBackground());
      this.hintLabel.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).build());
      this.hintLabel.addMouseListener(new EmptyDropHintListener(this, container));
      this.rightSpacer = new Label(this, 0);
      this.rightSpacer.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
      this.rightSpacer.setBackground(this.getBackground());
      this.rightSpacer.addMouseListener(new SortDoubleClickListener(this, container));
      // Accepts copy, move and default operations, but only with text data; EmptyDropListener
      // decides what a drop does with the container.
      DropTarget target = new DropTarget(this, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
      target.setTransfer(new Transfer[] {TextTransfer.getInstance()});
      target.addDropListener(new EmptyDropListener(this, container));
   }

   private void setColors(Color bg, Color fg) {
      this.leftSpacer.setBackground(bg);
      this.addButton.setBackground(bg);
      this.hintLabel.setBackground(bg);
      this.rightSpacer.setBackground(bg);
      this.leftSpacer.setForeground(fg);
      this.addButton.setForeground(fg);
      this.hintLabel.setForeground(fg);
      this.rightSpacer.setForeground(fg);
   }
}
