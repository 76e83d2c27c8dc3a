package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.uuid.AppSettings;

/**
 * Toggles embedded field expansion for the active view, then saves the settings.
 */
public class ExpandEmbeddedFieldsSelectionListener extends SelectionAdapter {

    final DocsViewBase view;

    public ExpandEmbeddedFieldsSelectionListener(DocsViewBase view) {
        this.view = view;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        AppSettings settings = AppSettings.getInstance();
        if (view.isTableViewActive()) {
            // Both branches read the same general setting but write a view-specific one, so the
            // value flips based on the general setting.
            boolean value = settings.isExpandEmbeddedFieldsTableView();
            settings.setExpandEmbeddedFieldsTableView(!value);
            view.viewContainer.getTableView().setExpandEmbeddedFields(!value);
            view.viewContainer.getTableView().refresh();
        } else if (view.isTreeViewActive()) {
            boolean value = settings.isExpandEmbeddedFieldsTableView();
            settings.setExpandEmbeddedFieldsTableView(!value);
            view.viewContainer.getTreeView().setExpandedState(!value);
            view.viewContainer.getTreeView().refresh();
        }
        // Saves even when neither view is active.
        settings.save();
        view.updateDataTypeItemLabels();
    }
}
