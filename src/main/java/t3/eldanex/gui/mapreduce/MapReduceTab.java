package t3.eldanex.gui.mapreduce;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MapReduceIterable;
import com.mongodb.client.MongoCollection;

import eldanex.gui.TabOpener;
import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.DataSourceTab;
import t3.utils.widgets.tabs.FocusableControl;
import t3.utils.widgets.tabs.ItemHandler;

/**
 * Tab that runs a map-reduce over one collection: map and reduce functions, an optional filter,
 * sort and limit, and the resulting documents shown as JSON.
 */
public class MapReduceTab extends ItemHandler implements DataSourceTab {
    private static final String DEFAULT_MAP = "function () {\n    emit(this._id, 1);\n}";
    private static final String DEFAULT_REDUCE = "function (key, values) {\n    return Array.sum(values);\n}";

    private final Connection2 connection;
    private final String databaseName;
    private final String collectionName;
    private Text mapText;
    private Text reduceText;
    private Text queryText;
    private Text sortText;
    private Text limitText;
    private Text resultText;
    private Button runButton;

    public static MapReduceTab create(FocusableControl parent, TabOpener appWindow, Connection2 connection,
            String databaseName, String collectionName, String query, String sort, String limit, ComboField tabItem) {
        MapReduceTab tab = new MapReduceTab(parent, appWindow, connection, databaseName, collectionName);
        tab.queryText.setText(StringUtils.defaultString(query));
        tab.sortText.setText(StringUtils.defaultString(sort));
        // A limit of 0 or less means no limit, as in the find query it came from.
        tab.limitText.setText(StringUtils.isNumeric(limit) && Integer.parseInt(limit) > 0 ? limit : "");
        tabItem.setText("Map-Reduce: " + collectionName);
        tabItem.setControl(tab);
        return tab;
    }

    private MapReduceTab(FocusableControl parent, TabOpener appWindow, Connection2 connection,
            String databaseName, String collectionName) {
        super(parent, SWT.NONE);
        this.connection = connection;
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        createContents();
    }

    private void createContents() {
        setLayout(new GridLayout(1, false));
        SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite input = new Composite(sash, SWT.NONE);
        input.setLayout(new GridLayout(2, true));
        mapText = createEditor(input, "Map function:", DEFAULT_MAP);
        reduceText = createEditor(input, "Reduce function:", DEFAULT_REDUCE);

        Composite options = new Composite(input, SWT.NONE);
        options.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1));
        options.setLayout(new GridLayout(7, false));
        queryText = createField(options, "Query:", 200);
        sortText = createField(options, "Sort:", 120);
        limitText = createField(options, "Limit:", 50);
        runButton = new Button(options, SWT.PUSH);
        runButton.setText("Execute");
        runButton.addListener(SWT.Selection, e -> run());

        resultText = new Text(sash, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        sash.setWeights(new int[] {60, 40});
    }

    private static Text createEditor(Composite parent, String label, String initial) {
        Composite box = new Composite(parent, SWT.NONE);
        box.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        box.setLayout(new GridLayout(1, false));
        new Label(box, SWT.NONE).setText(label);
        Text text = new Text(box, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        text.setText(initial);
        return text;
    }

    private static Text createField(Composite parent, String label, int width) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, SWT.BORDER);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, false, false);
        data.widthHint = width;
        text.setLayoutData(data);
        return text;
    }

    /**
     * Runs the map-reduce in the background with the inline output and shows the documents it
     * returns; parse and server errors are shown in a dialog.
     */
    public void run() {
        final String map = mapText.getText();
        final String reduce = reduceText.getText();
        final String query = queryText.getText().trim();
        final String sort = sortText.getText().trim();
        final String limit = limitText.getText().trim();
        final Display display = getDisplay();
        runButton.setEnabled(false);
        resultText.setText("Running...");

        new Thread(() -> {
            try {
                MongoCollection<Document> collection = connection.getDatabase(databaseName).getCollection(collectionName);
                MapReduceIterable<Document> iterable = collection.mapReduce(map, reduce);
                if (!query.isEmpty())
                    iterable = iterable.filter(Document.parse(query));
                if (!sort.isEmpty())
                    iterable = iterable.sort(Document.parse(sort));
                if (!limit.isEmpty())
                    iterable = iterable.limit(Integer.parseInt(limit));
                List<Document> results = iterable.into(new ArrayList<>());
                StringBuilder text = new StringBuilder();
                JsonWriterSettings settings = JsonWriterSettings.builder().indent(true).build();
                for (Document result : results)
                    text.append(result.toJson(settings)).append('\n');
                display.asyncExec(() -> showResult(text.length() == 0 ? "No documents." : text.toString()));
            } catch (Exception ex) {
                Logger.warn(ex, "Map-reduce failed");
                display.asyncExec(() -> {
                    showResult("");
                    if (!isDisposed())
                        Dialogs.showErrorWithDetails(getShell(), "Map-Reduce", "Map-reduce failed", ex);
                });
            }
        }, "MapReduceTab::run").start();
    }

    private void showResult(String text) {
        if (isDisposed())
            return;
        resultText.setText(text);
        runButton.setEnabled(true);
    }

    @Override
    public Connection2 getConnection() {
        return connection;
    }

    @Override
    public String getDatabaseName() {
        return databaseName;
    }

    @Override
    public String getCollectionName() {
        return collectionName;
    }
}
