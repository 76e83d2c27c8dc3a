/*
 * Flips the type-icon setting for whichever view is active, checking the table view first, and
 * refreshes that view. It then saves the settings and updates the data type labels.
 */
package app.utils.docsview;

import t3.utils.docsview.DocsViewBase;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.uuid.AppSettings;

/**
 * Shows or hides the data type icons of the active view, then saves the settings.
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
            boolean value = settings.isShowTypeIconsTableView();
            settings.setShowTypeIconsTableView(!value);
            view.viewContainer.getTableView().refresh();
        } else if (view.isTreeViewActive()) {
            boolean value = settings.isShowTypeIconsTreeView();
            settings.setShowTypeIconsTreeView(!value);
            view.viewContainer.getTreeView().refresh();
        }
        // Saving and updating the labels happen even when neither view is active, in which case no
        // setting has changed.
        settings.save();
        view.updateDataTypeItemLabels();
    }
}
