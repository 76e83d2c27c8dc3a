package t3.eldanex.gui.storedfunctions;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.types.Code;
import org.bson.types.CodeWithScope;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import app.utils.BackgroundTask;
import app.utils.connman.Connection2;
import eldanex.gui.TabOpener;
import t3.eldanex.gui.functions.FunctionDialogs;
import t3.eldanex.gui.views.ItemView;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.widgets.tabs.DataSourceTab;
import t3.utils.widgets.tabs.DatabaseTab;
import t3.utils.widgets.tabs.FocusableControl;
import t3.utils.widgets.tabs.TabWidgets;

/**
 * Tab listing the stored JavaScript functions of a database (its system.js collection) with the code
 * of the selected one, which can be edited and saved.
 */
public class StoredFunctionsTab extends DatabaseTab implements ItemView, DataSourceTab {

    private static final String SYSTEM_JS = "system.js";

    private final TabOpener appWindow;

    private final org.eclipse.swt.widgets.List nameList;
    private final Text codeText;
    private final Button saveButton;

    public static StoredFunctionsTab create(FocusableControl parent, TabOpener appWindow, Connection2 connection, String database) {
        StoredFunctionsTab tab = new StoredFunctionsTab(parent, appWindow, connection, database);
        tab.refresh();
        return tab;
    }

    private StoredFunctionsTab(Composite parent, TabOpener appWindow, Connection2 connection, String database) {
        super(parent, SWT.NONE, connection, database);
        this.appWindow = appWindow;
        setLayout(new GridLayout(1, false));

        SashForm sash = new SashForm(this, SWT.HORIZONTAL);
        sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        nameList = new org.eclipse.swt.widgets.List(sash, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        Composite editor = new Composite(sash, SWT.NONE);
        editor.setLayout(new GridLayout(1, false));
        codeText = new Text(editor, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        codeText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        saveButton = new Button(editor, SWT.PUSH);
        saveButton.setText("Save Function");
        saveButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        saveButton.setEnabled(false);
        sash.setWeights(1, 3);

        nameList.addListener(SWT.Selection, e -> showSelected());
        saveButton.addListener(SWT.Selection, e -> saveSelected());
    }

    private MongoCollection<Document> functions() {
        return connection.getDatabase(database).getCollection(SYSTEM_JS);
    }

    /** Reads the function names from the server off the UI thread and lists them. */
    @Override
    public void refresh() {
        if (isDisposed()) return;
        TabWidgets.loadAsync(this, () -> {
            List<String> names = new ArrayList<>();
            for (Document function : functions().find().projection(new Document("_id", 1))) {
                names.add(String.valueOf(function.get("_id")));
            }
            return names;
        }, "Stored Functions", "Failed to list the stored functions", names -> {
            nameList.setItems(names.toArray(new String[0]));
            codeText.setText("");
            saveButton.setEnabled(true);
        });
    }

    private void showSelected() {
        int index = nameList.getSelectionIndex();
        if (index < 0) return;
        String name = nameList.getItem(index);
        BackgroundTask.loadAsync(() -> functions().find(Filters.eq("_id", name)).first(),
                e -> Logger.warn(e, "Could not read stored function " + name),
                function -> getDisplay().asyncExec(() -> {
                    if (isDisposed() || null == function) return;
                    Object value = function.get("value");
                    String code = value instanceof Code c ? c.getCode() : value instanceof CodeWithScope cs ? cs.getCode() : String.valueOf(value);
                    codeText.setText(code);
                    saveButton.setEnabled(true);
                }));
    }

    /** Saves the code under the selected name, or under a name asked for when none is selected. */
    private void saveSelected() {
        int index = nameList.getSelectionIndex();
        InputDialog prompt = new InputDialog(getShell(), "Add Stored Function", "Name of the new function:", "",
                value -> StringUtils.isBlank(value) ? "The name cannot be empty." : null);
        if (index < 0 && prompt.open() != Window.OK) return;
        String name = index < 0 ? prompt.getValue().trim() : nameList.getItem(index);
        Document function = new Document("_id", name).append("value", new Code(codeText.getText()));
        BackgroundTask.loadAsync(() -> functions().replaceOne(Filters.eq("_id", name), function, new ReplaceOptions().upsert(true)),
                e -> getDisplay().asyncExec(() -> {
                    if (!isDisposed()) Dialogs.showError(getShell(), "Save Function", "Failed to save function \"" + name + "\"", e);
                }),
                result -> getDisplay().asyncExec(() -> appWindow.addFunction(connection, database, name)));
    }

    /** Removes the named functions from the server, then from this tab and the connection tree. */
    @Override
    public void removeItems(List<String> names) {
        if (names.isEmpty() || !FunctionDialogs.confirmRemove(getShell(), FunctionDialogs.buildRemoveMessage(names))) return;
        BackgroundTask.loadAsync(() -> functions().deleteMany(Filters.in("_id", names)),
                e -> getDisplay().asyncExec(() -> {
                    if (!isDisposed()) FunctionDialogs.showError(getShell(), e);
                }),
                result -> getDisplay().asyncExec(() -> appWindow.removeFunctions(connection, database, names)));
    }

    /** Drops the named functions from the list, after they were removed on the server. */
    public void removeFunctions(List<String> names) {
        if (isDisposed()) return;
        int selected = nameList.getSelectionIndex();
        String selectedName = selected < 0 ? null : nameList.getItem(selected);
        for (String name : names) {
            if (nameList.indexOf(name) >= 0) {
                nameList.remove(name);
            }
        }
        if (null != selectedName && names.contains(selectedName)) {
            codeText.setText("");
            saveButton.setEnabled(false);
        }
    }

    public void addFunction(String name) {
        if (isDisposed() || nameList.indexOf(name) >= 0) return;
        nameList.add(name);
    }

    public void renameFunction(String oldName, String newName) {
        if (isDisposed()) return;
        int index = nameList.indexOf(oldName);
        if (index >= 0) {
            nameList.setItem(index, newName);
        }
    }

    @Override
    public String getCollectionName() {
        return SYSTEM_JS;
    }
}
