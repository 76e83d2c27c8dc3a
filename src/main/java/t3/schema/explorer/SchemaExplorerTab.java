package t3.schema.explorer;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.document.Collection2;
import app.utils.document.DocumentNode;
import t3.reports.view.ReportRegistry;
import t3.schema.SchemaTarget;
import t3.utils.export.SqlColumnMapping;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.query.model.ParsedQuery;
import t3.utils.schemascan.SchemaScanner;
import t3.utils.ui.UiThread;
import t3.utils.widgets.tabs.CollectionHandler;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * The schema explorer tab: scans a sample of a collection's documents and shows the fields found,
 * with their types, as a tree; the schema reports of the registry can be opened from it.
 */
public class SchemaExplorerTab extends CollectionHandler
{
    /** How many of the newest documents a scan reads. */
    private static final int SAMPLE_SIZE = 1000;
    /** How many distinct fields a scan keeps at most. */
    private static final int MAX_FIELDS = 10000;

    private final SchemaTarget target;
    private final ReportRegistry reportRegistry;
    private final SchemaScanner scanner = new SchemaScanner();
    private Label status;
    private TreeViewer viewer;
    private Combo reports;

    private SchemaExplorerTab(FocusableControl parent, ReportRegistry reportRegistry, SchemaTarget target)
    {
        super(parent, SWT.NONE, target.getConnectionRef().get());
        this.target = target;
        this.reportRegistry = reportRegistry;
        createControls();
    }

    public static SchemaExplorerTab create(FocusableControl parent, ReportRegistry reportRegistry, SchemaTarget target)
    {
        SchemaExplorerTab tab = new SchemaExplorerTab(parent, reportRegistry, target);
        if (target.isRunOnOpen()) {
            tab.scan();
        }
        return tab;
    }

    private void createControls()
    {
        setLayout(new GridLayout(4, false));

        status = new Label(this, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        status.setText("Scan to find the fields of the collection.");

        Button rescan = new Button(this, SWT.PUSH);
        rescan.setText("Scan");
        rescan.addListener(SWT.Selection, e -> scan());

        reports = new Combo(this, SWT.READ_ONLY);
        Button open = new Button(this, SWT.PUSH);
        open.setText("Open report");
        open.addListener(SWT.Selection, e -> {
            if (reports.getSelectionIndex() >= 0) {
                reportRegistry.open(reports.getText(), getEditor());
            }
        });
        if (reportRegistry != null) {
            List<String> names = reportRegistry.getNames();
            reports.setItems(names.toArray(new String[0]));
        }
        reports.setEnabled(reports.getItemCount() > 0);
        open.setEnabled(reports.getItemCount() > 0);

        viewer = new TreeViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
        viewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
        viewer.getTree().setHeaderVisible(true);
        viewer.setContentProvider(new FieldContentProvider());
        addColumn("Field", 300, node -> node.getName());
        addColumn("Type", 150, node -> SqlColumnMapping.getWeightedTypes(node).stream()
                .map(type -> type.getKey() + " " + Math.round(type.getValue() * 100) + "%").collect(Collectors.joining(", ")));
    }

    private void addColumn(String title, int width, java.util.function.Function<DocumentNode, String> text)
    {
        TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element)
            {
                return text.apply((DocumentNode) element);
            }
        });
    }

    /**
     * Reads the newest documents of the collection that the target's query matches in the
     * background and shows their merged fields.
     */
    public void scan()
    {
        if (getConnection() == null || target.getCollectionName() == null) {
            status.setText("Open the schema explorer on a collection to scan it.");
            return;
        }
        ParsedQuery query;
        try {
            query = ParsedQuery.of(getConnection(), getDatabaseName(), getCollectionName()).withQueryAndProjection(target.getQuery(), target.getProjection());
        } catch (JsonValidationException e) {
            status.setText("The query or projection does not parse: " + e.getMessage());
            return;
        }
        status.setText("Scanning " + getDatabaseName() + "." + getCollectionName() + "...");
        scanner.scan(query, SAMPLE_SIZE, false, (schema, complete) -> UiThread.runAsync(() -> show(schema)), MAX_FIELDS);
    }

    private void show(Collection2 schema)
    {
        if (isDisposed()) {
            return;
        }
        viewer.setInput(schema);
        status.setText(schema.getChildren().size() + " top-level fields in " + getDatabaseName() + "."
                + getCollectionName());
        layout(true);
    }

    /** Closes the tab that shows this explorer. */
    public void close()
    {
        ComboField item = getItem();
        if (item != null) {
            item.dispose();
        }
        dispose();
    }

    @Override
    public String getDatabaseName()
    {
        return target.getDatabaseName();
    }

    @Override
    public String getCollectionName()
    {
        return target.getCollectionName();
    }

    /** The fields of a schema and of its embedded documents. */
    private static class FieldContentProvider extends ArrayContentProvider implements ITreeContentProvider
    {
        @Override
        public Object[] getElements(Object input)
        {
            return ((Collection2) input).getChildren().toArray();
        }

        @Override
        public Object[] getChildren(Object parent)
        {
            return ((DocumentNode) parent).getChildren().toArray();
        }

        @Override
        public Object getParent(Object element)
        {
            return ((DocumentNode) element).getParent();
        }

        @Override
        public boolean hasChildren(Object element)
        {
            return ((DocumentNode) element).hasChildren();
        }
    }
}
