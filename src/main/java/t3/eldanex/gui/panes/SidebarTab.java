/*
 * Vertical sidebar tab whose label is drawn rotated by -90 degrees. Clicking the label runs the
 * tab's action through ToggleMouseUpListener, and the base class paints the tab as active using
 * the given supplier.
 */
package t3.eldanex.gui.panes;

import java.util.function.Supplier;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;

import app.utils.gui.FontKind;
import app.utils.gui.FontUtils;
import app.utils.gui.RotatedTextCanvas;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetUtils;

public class SidebarTab extends SidebarTabBase {
   public SidebarTab(Composite parent, String labelText, Supplier active, Runnable perform) {
      super(parent, active, 0);
      this.setLayoutData(GridDataBuilder.create().grab(true, false).build());
      RotatedTextCanvas text = new RotatedTextCanvas(this, labelText, -90.0F);
      text.setFont(FontUtils.getFontForDisplay(FontKind.SIDEBAR_TAB_FONT, WidgetUtils.getDisplay()));
      text.setLayout(GridLayoutBuilder.create().build());
      // The label's text width is measured with a temporary GC and used, plus 20, as the height
      // hint, since rotated text runs vertically. The GC is disposed right after measuring.
      GC gc = new GC(text);
      text.setLayoutData(GridDataBuilder.create().grab(true, false).hint(-1, gc.textExtent(labelText).x + 20).build());
      gc.dispose();
      text.addMouseListener(new ToggleMouseUpListener(this, perform));
      // The label is a separate child widget, so it needs its own cursor and hover listener to
      // behave like the rest of the tab.
      text.setCursor(this.cursor);
      text.addMouseTrackListener(this.createHoverListener());
   }
}
