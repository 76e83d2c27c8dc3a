/*
 * Tab-styled button holding a single push tool item. The base supplier always returns false, so
 * the button is shown as active only after setSelected(true). A mouse-up on the composite and
 * selection of the tool item both run the same task, so clicking beside the icon or on it behaves
 * the same.
 */
package t3.eldanex.gui.panes;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetFactory;

public class ToolbarButton extends SidebarTabBase {
   final ToolItem toolItem;

   public ToolbarButton(Composite parent, Image icon, String toolTip, Runnable task) {
      super(parent, () -> false, 0);
      // Fixed height hint of 36, with the width left to the layout.
      this.setLayoutData(GridDataBuilder.create().grab(true, false).hint(-1, 36).build());
      this.addMouseListener(new RunOnMouseUpListener(this, task));
      ToolBar toolbar = (ToolBar)WidgetFactory.defaults.createToolBar(this);
      toolbar.setLayoutData(GridDataBuilder.createCentered().grab(true, true).align(SWT.CENTER, SWT.CENTER).build());
      toolbar.setCursor(this.cursor);
      toolbar.addMouseTrackListener(this.createHoverListener());
      this.toolItem = new ToolItem(toolbar, SWT.PUSH);
      this.toolItem.addSelectionListener(new RunOnSelectListener(this, task));
      this.setImage(icon);
      this.setToolTipText(toolTip);
   }

   public void setImage(Image image) {
      this.toolItem.setImage(image);
   }

   /**
    * The tooltip goes on both the composite and the tool item, since each shows its own when
    * hovered.
    */
   @Override
   public void setToolTipText(String toolTip) {
      super.setToolTipText(toolTip);
      this.toolItem.setToolTipText(toolTip);
   }
}
