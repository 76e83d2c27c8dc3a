/*
 * Highlights a drop target while text is dragged over it. On drag enter with text data, the
 * control and its direct children take the selection colours, and on drag leave they take the
 * parent's colours again. The drop consumer is handed to DropHandler.
 */
package app.utils;

import java.util.function.Consumer;

import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import app.utils.gui.ColorFactory;
import app.utils.gui.PlaceholderTextField;
import t3.utils.gui.theming.ThemeSettings;

public class DocsViewBase extends DropHandler {

  protected Control target;

  public DocsViewBase(Control target, Consumer dropConsumer) {
    super(dropConsumer);
    this.target = target;
  }

  @Override
  public void dragEnter(DropTargetEvent event) {
    // Only text transfers are highlighted; other data types leave the colours as they are.
    if (TextTransfer.getInstance().isSupportedType(event.currentDataType)) {
      // The control may already be disposed when a drag event arrives, and setting colours on it
      // then would throw.
      if (!target.isDisposed()) {
        Color bkg = ColorFactory.getSelectionBackground();
        Color fg = ColorFactory.getSelectionForeground();
        applyColors(target, bkg, fg, true);
      }
    }
  }

  @Override
  public void dragLeave(DropTargetEvent event) {
    if (!target.isDisposed()) {
      // Restores the parent's colours; dragLeave does not check the data type, so it also runs
      // after a drag that was never highlighted.
      Color bkg = target.getParent().getBackground();
      Color fg = target.getParent().getForeground();
      applyColors(target, bkg, fg, true);
    }
  }

  /**
   * Recolours only Composites and Labels. With applyToChildren it recurses once with false, so
   * direct children are recoloured but grandchildren are not.
   */
  protected void applyColors(Control parent, Color bkg, Color fg, boolean applyToChildren) {
    if (parent instanceof Composite || parent instanceof Label) {
      parent.setBackground(bkg);
      parent.setForeground(fg);
    }
    if (applyToChildren && parent instanceof Composite) {
      for (Control child : ((Composite) parent).getChildren()) {
        if (!child.isDisposed()) {
          // skip placeholder text fields
          if (Platform.isMac() && ThemeSettings.current.isEnabled()
              && child instanceof PlaceholderTextField) {
            continue;
          }
          applyColors(child, bkg, fg, false);
        }
      }
    }
  }
}
