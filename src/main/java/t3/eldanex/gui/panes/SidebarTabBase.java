/*
 * Base for sidebar tabs and buttons: a composite with a hand cursor whose paint listener picks
 * borders and background from its state. A tab is active when setSelected(true) was called or the
 * supplier returns true. Active tabs get the primary background, hovered ones a hover colour, and
 * others the panel background. setBackground pushes the colour down to each child so labels and
 * toolbars blend in.
 */
package t3.eldanex.gui.panes;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import eldanex.gui.TabOpener;
import app.utils.gui.ColorFactory;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeColors;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

public abstract class SidebarTabBase extends Composite {
   protected final Cursor cursor = new Cursor(WidgetUtils.getDisplay(), SWT.CURSOR_HAND);
   protected boolean selected;
   /**
    * Read by the paint listener to choose the hover background.
    */
   boolean hovered = false;

   public SidebarTabBase(Composite parent, Supplier selectedSupplier, int style) {
      super(parent, style);
      this.setLayout(GridLayoutBuilder.create().extendedMargins(0, 1, 1, 1).build());
      this.setCursor(this.cursor);
      this.addMouseTrackListener(this.createHoverListener());
      this.addPaintListener((ev) -> {
         // The first border side is drawn for active tabs outside the sidebar's tab bar and for
         // inactive tabs inside it, i.e. active XOR in the tab bar.
         boolean isSidebarTabBar = parent == TabOpener.getCurrent().getSidebar().getTabBar();
         // The supplier's result is unboxed, so it must not return null.
         boolean active = this.selected || (Boolean)selectedSupplier.get();
         WidgetUtils.drawSides(ev.gc, this, Theme.getColor("smooth-border", Display.getDefault().getSystemColor(SWT.COLOR_GRAY)), active && !isSidebarTabBar || !active && isSidebarTabBar, active, false, !active);
         if (active) {
            this.setBackground(Theme.getColor("primary-background", WidgetUtils.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)));
         } else if (this.hovered) {
            this.setBackground(Theme.getColor("tab-non-selection-hover-background", ColorFactory.getColor(247, 247, 247)));
         } else {
            this.setBackground(ThemeColors.getPanelBackground());
         }

      });
   }

   protected MouseTrackAdapter createHoverListener() {
      return new HoverTrackListener(this);
   }

   @Override
   public void setBackground(Color color) {
      super.setBackground(color);
      Control[] children = this.getChildren();
      int count = children.length;

      for(int index = 0; index < count; ++index) {
         Control child = children[index];
         child.setBackground(color);
      }

   }

   /**
    * Redraw so the paint listener shows the new mark.
    */
   public void setSelected(boolean selected) {
      this.selected = selected;
      this.redraw();
   }
}
