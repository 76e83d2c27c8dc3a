/*
 * Label provider for a table column that shows the same right-arrow character on every row,
 * whatever the element.
 */
package t3.compare2;

import org.eclipse.jface.viewers.StyledString;

import t3.utils.widgets.ImageLabelProvider;

class ArrowLabelProvider extends ImageLabelProvider {

  final ComparisonTab view;

  ArrowLabelProvider(ComparisonTab view) {
    super();
    this.view = view;
  }

  public StyledString getStyledText(Object element) {
    return new StyledString("\u2192");
  }

}
