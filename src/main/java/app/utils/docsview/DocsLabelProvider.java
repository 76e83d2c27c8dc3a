/*
 * Supplies text, icons, colors, fonts and tooltips for the rows of the docs view. Document nodes
 * show their escaped names, type icons when images are enabled, and a foreground color from a
 * ColorAnnotation if they have one. Overflow rows are shown as a count of hidden entries. ObjectId
 * values get a tooltip from the view context. Any element not handled here falls back to
 * BaseLabelProvider.
 */
package app.utils.docsview;

import org.bson.types.ObjectId;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

import app.utils.DocsViewContext;
import app.utils.document.ColorAnnotation;
import app.utils.document.DocumentList;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.jsoneditor.Escaper;

public class DocsLabelProvider extends BaseLabelProvider {

  protected Display display;

  protected Font normalFont, headerFont, stringFont;
  protected boolean showImages;
  /**
   * May be null; in that case every tooltip, including the one for overflow rows, comes from the
   * base class.
   */
  protected DocsViewContext toolTipProvider;

  public DocsLabelProvider(
    Display display, Font normalFont, Font headerFont,
    Font stringFont, boolean showImages,
    DocsViewContext toolTipProvider
  ) {
    this.display = display;
    this.normalFont = normalFont;
    this.headerFont = headerFont;
    this.stringFont = stringFont;
    this.showImages = showImages;
    this.toolTipProvider = toolTipProvider;
  }

  @Override
  public String getText(Object element) {
    if (element == null) {
      return "";
    } else if (element instanceof DocumentNode) {
      // Node names go through Escaper.DEFAULT, while list names and plain strings are returned
      // unchanged.
      return Escaper.DEFAULT.escape(
        ((DocumentNode) element).getName()
      );
    } else if (element instanceof DocumentList) {
      return ((DocumentList) element).getName();
    } else if (element instanceof String) {
      return (String) element;
    } else if (element instanceof OverflowRow) {
      // For example, 42 remaining entries give "(42 more...)".
      return "(" + ((OverflowRow) element).getRemainingCount() + " more...)";
    }
    return "";
  }

  @Override
  public Image getImage(Object element) {
    if (element != null && element instanceof DocumentNode) {
      if (showImages) {
        // The icon depends only on the node's field type.
        return imageFor(
          ((DocumentNode) element).getType()
        );
      }
      return null;
    }
    return null;
  }

  @Override
  public Color getBackground(Object element) {
    if (element != null && element instanceof DocumentNode) {
      DocumentNode node = ((DocumentNode) element);
      return super.getBackground(element);
    }
    return super.getBackground(element);
  }

  @Override
  public Color getForeground(Object element) {
    if (element != null && element instanceof DocumentNode) {
      DocumentNode node = ((DocumentNode) element);
      // The annotation's color replaces the default foreground; a node without one gets the base
      // color.
      return (Color) node.getAnnotation(ColorAnnotation.class)
        .map(a -> ((ColorAnnotation) a).getColor())
        .orElse(super.getForeground(element));
    }
    return super.getForeground(element);
  }

  @Override
  public Font getFont(Object element) {
    if (element == null) {
      return super.getFont(null);
    } else if (element instanceof String) {
      return stringFont;
    }
    return super.getFont(element);
  }

  @Override
  public String getToolTipText(Object element) {
    if (toolTipProvider == null)
      return super.getToolTipText(element);
    if (element instanceof OverflowRow)
      return "Double-click to view more";
    if (element != null && element instanceof DocumentNode) {
      DocumentNode node = ((DocumentNode) element);
      // For OBJECT_ID nodes the value is cast to ObjectId and described by the view context.
      if (node.getType() == FieldType.OBJECT_ID) {
        return toolTipProvider.describe((ObjectId) node.getValue());
      }
      return super.getToolTipText(element);
    }
    return super.getToolTipText(element);
  }
}
