/*
 * Builds a two-column composite whose first cell is an inner content area and whose second cell is
 * a label. Callers fill the content area through withContent.
 */
package app.utils.gui;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

/**
 * Generic container
 */
public class ContentContainer extends Composite {
  private final Composite contentArea;

  public ContentContainer(Composite parent, String labelText) {
    super(parent, 0);
    setLayout(GridLayoutBuilder.swtDefaults()
              .numColumns(2)
              .margins(0, 0)
              .build());

    this.contentArea = new Composite(this, SWT.NONE);
    this.contentArea.setLayout(GridLayoutBuilder.fillDefaults().build());

    // The label is added after contentArea, and grid layout fills cells in creation order, so the
    // label lands in the second column.
    WidgetUtils.addLabel(this, labelText);
  }

  public void withContent(Consumer<Composite> build) {
    build.accept(contentArea);
  }
}
