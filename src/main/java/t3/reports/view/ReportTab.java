package t3.reports.view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.List;

/**
 * Tab content listing the named report bindings of a {@link ReportRegistry}; opening one shows
 * its documents in the editor that holds the tab.
 */
public class ReportTab extends Composite {

    private final ReportRegistry registry;
    private final List list;

    public ReportTab(Composite parent, ReportRegistry registry, Object editor) {
        super(parent, SWT.NONE);
        this.registry = registry;
        setLayout(new FillLayout());
        list = new List(this, SWT.SINGLE | SWT.V_SCROLL);
        list.addListener(SWT.DefaultSelection, e -> {
            int index = list.getSelectionIndex();
            if (index >= 0) {
                registry.open(list.getItem(index), editor);
            }
        });
        refresh();
    }

    /** Shows the names currently registered. */
    public void refresh() {
        list.setItems(registry.getNames().toArray(new String[0]));
    }
}
