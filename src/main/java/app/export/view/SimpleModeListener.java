/*
 * Reacts when the simple toggle is turned on. It switches off the fields and order toggles and
 * collapses both of their panes. Each pane gets zero-size, non-grabbing layout data as well as
 * being hidden, so the grid gives it no space. Turning simple mode off does nothing here.
 */
package app.export.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.GridDataBuilder;

class SimpleModeListener extends SelectionAdapter {

    final ExportPanel panel;
    final Composite fieldsPane;
    final Composite orderPane;
    final Composite container;

    SimpleModeListener(ExportPanel panel, Composite fieldsPane, Composite orderPane,
                       Composite container) {
        this.panel = panel;
        this.fieldsPane = fieldsPane;
        this.orderPane = orderPane;
        this.container = container;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        if (panel.simpleToggle.getSelection()) {
            panel.fieldsToggle.setSelection(false);
            panel.orderToggle.setSelection(false);

            fieldsPane.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.TOP).grab(false, false)
                    .hint(0, 0).build());
            fieldsPane.setVisible(false);

            orderPane.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.TOP).grab(false, false)
                    .hint(0, 0).build());
            orderPane.setVisible(false);

            // Passing true twice re-lays out every descendant, so the panes' new layout data takes
            // effect throughout the container.
            container.layout(true, true);
        }
    }

}
