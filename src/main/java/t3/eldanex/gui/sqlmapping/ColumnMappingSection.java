package t3.eldanex.gui.sqlmapping;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.utils.sqlexport.ColumnMapping;

/**
 * The section of a table mapping that lists its column mappings: a check includes or excludes a
 * column, and the name column edits the SQL name or the field name, as the naming option says.
 */
class ColumnMappingSection extends Composite {

    final ViewContext view;

    ColumnMappingSection(Composite parent, int style, List<ColumnMapping> columns) {
        super(parent, style);
        setLayout(new GridLayout(2, false));
        view = new ViewContext(columns);

        Button sqlNamingButton = new Button(this, SWT.CHECK);
        sqlNamingButton.setText("Edit SQL names");
        sqlNamingButton.setSelection(view.options.isSqlNaming());
        sqlNamingButton.addListener(SWT.Selection, e -> {
            view.options.setSqlNaming(sqlNamingButton.getSelection());
            view.refresh();
        });
        Button moreButton = new Button(this, SWT.PUSH);
        moreButton.setText("More ...");
        moreButton.addListener(SWT.Selection, e -> new MoreColumnActionsDialog(this).open());

        CheckboxTableViewer viewer = CheckboxTableViewer.newCheckList(this, SWT.BORDER | SWT.FULL_SELECTION);
        viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        viewer.getTable().setHeaderVisible(true);
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.setCheckStateProvider(new CheckStateProvider(this, null));
        MappingUpdateSupport updateSupport = new MappingUpdateSupport(this, viewer);
        viewer.addCheckStateListener(e -> updateSupport.onCheckChanged(e.getElement()));

        TableViewerColumn checkColumn = new TableViewerColumn(viewer, SWT.NONE);
        checkColumn.getColumn().setText("Include");
        checkColumn.getColumn().setWidth(60);
        checkColumn.setLabelProvider(new EmptyTextLabelProvider(view));

        TableViewerColumn nameColumn = new TableViewerColumn(viewer, SWT.NONE);
        nameColumn.getColumn().setText("Column");
        nameColumn.getColumn().setWidth(250);
        nameColumn.setLabelProvider(new GrayedLabelProvider(this) {
            @Override
            public String getText(Object element) {
                ColumnMapping field = (ColumnMapping) element;
                return view.options.isSqlNaming() ? field.getSqlName() : field.getName();
            }
        });
        nameColumn.setEditingSupport(new ValueEditingSupport(this, viewer));

        view.viewer = viewer;
        view.status = new Label(this, SWT.NONE);
        view.status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        viewer.setInput(view.columns);
        view.updateState();
    }
}
