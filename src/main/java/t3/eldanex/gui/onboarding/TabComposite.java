package t3.eldanex.gui.onboarding;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Composite for a tab model, laid out as a two-column grid without margins or spacing.
 */
public class TabComposite extends Composite {
  final TabModel model;

  public TabComposite(TabModel model, Composite parent) {
    super(parent, SWT.NONE);
    this.model = model;

    // Layout data comes from the builder's defaults, with nothing overridden.
    this.setLayoutData(t3.utils.widgets.GridDataBuilder.create()
            .build());
    // Zero spacing and margins let the two columns sit flush against the parent's edges.
    this.setLayout(t3.utils.widgets.GridLayoutBuilder.create()
            .spacing(0, 0)
            .extendedMargins(0, 0, 0, 0)
            .margins(0, 0)
            .numColumns(2)
            .build());
  }
}
