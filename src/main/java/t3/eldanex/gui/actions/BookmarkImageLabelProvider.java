/*
 * Label provider for bookmark viewers that asks the owning ActionHandler for each element's image.
 */
package t3.eldanex.gui.actions;

import org.eclipse.swt.graphics.Image;

import app.sharing.MenuBuilder;

class BookmarkImageLabelProvider extends TooltipLabelProvider {

  final ActionHandler owner;

  BookmarkImageLabelProvider(ActionHandler owner) {
    this.owner = owner;
  }

  @Override
  public Image getImage(Object element) {
    // Every element must be a MenuBuilder, or the cast throws.
    return owner.getImageFor((MenuBuilder) element);
  }
}
