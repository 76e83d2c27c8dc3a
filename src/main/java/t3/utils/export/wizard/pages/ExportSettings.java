package t3.utils.export.wizard.pages;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import app.utils.document.Collection2;
import eldanex.gui.TabOpener;
import t3.utils.export.DocsTableViewStateConverter;
import t3.utils.export.ExportFormat;
import t3.utils.export.KerberosLinkListener;
import t3.utils.export.core.ExportDataSource;
import t3.utils.export.core.FindQuerySource;
import t3.utils.export.editor.AbstractExportPanel;
import t3.utils.export.editor.ExportPanelFactory;
import t3.utils.export.editor.QueryClipboardPage;
import t3.utils.export.model.ExportSource;
import t3.utils.export.ui.settings.ExportSettingsDialog;
import t3.utils.export.unit.ExportDescriptor;
import t3.utils.export.unit.ExportUnitFactory;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.importexport.naming.FileNameBuilder;
import t3.utils.json.JsonFormatter;
import t3.utils.settings.export.DefaultExportSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.FocusableControl;

/**
 * The export tab: one export unit for each selected source in the chosen format, each written
 * under the output folder (or, for a copy, to the collection beside its source), with the options
 * of the selected unit below them and its preview's documents beside those, run through the
 * import/export service with the tab's settings.
 */
public class ExportSettings extends Composite {

    private final ComboField tabItem;
    private final List<ExportDescriptor> units = new ArrayList<>();
    private final Label header;
    private final Text folderText;
    private final Table table;
    private final ScrolledComposite optionsScroll;
    private final Composite optionsHolder;
    private final Text previewText;
    private AbstractExportPanel optionsPanel;
    private QueryClipboardPage queryPage;
    /** The collection and projection of the find query whose fields the options show. */
    private String fieldsRead;
    private t3.utils.export.ExportSettings settings;
    private ExportFormat format;

    ExportSettings(Composite parent, ComboField tabItem) {
        super(parent, SWT.NONE);
        this.tabItem = tabItem;
        this.settings = new DefaultExportSettings().getOutputSettings();
        setLayout(GridLayoutBuilder.create().build());

        header = new Label(this, SWT.NONE);
        header.setLayoutData(GridDataBuilder.create().fill(true, false).build());

        Composite folderRow = new Composite(this, SWT.NONE);
        folderRow.setLayout(new GridLayout(3, false));
        folderRow.setLayoutData(GridDataBuilder.create().fill(true, false).build());
        new Label(folderRow, SWT.NONE).setText("Output folder:");
        folderText = new Text(folderRow, SWT.BORDER);
        folderText.setText(settings.getDefaultPath());
        folderText.setLayoutData(GridDataBuilder.create().fill(true, false).build());
        folderText.addModifyListener(e -> retarget());
        Button browse = new Button(folderRow, SWT.PUSH);
        browse.setText("Browse...");
        browse.addListener(SWT.Selection, e -> chooseFolder());

        // The units above, the selected unit's options below them, scrolled where they are higher
        // than the room left.
        SashForm sash = new SashForm(this, SWT.VERTICAL);
        sash.setLayoutData(GridDataBuilder.create().fill(true, true).build());
        table = new Table(sash, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        table.setHeaderVisible(true);
        for (String title : new String[] { "Source", "Target" }) {
            TableColumn column = new TableColumn(table, SWT.LEFT);
            column.setText(title);
            column.setWidth(360);
        }
        table.addListener(SWT.Selection, e -> showOptions());

        optionsScroll = new ScrolledComposite(sash, SWT.V_SCROLL);
        optionsScroll.setExpandHorizontal(true);
        optionsScroll.setExpandVertical(true);
        optionsHolder = new Composite(optionsScroll, SWT.NONE);
        optionsHolder.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).build());
        optionsScroll.setContent(optionsHolder);
        sash.setWeights(1, 3);
        // The preview's documents show beside the options, as high as they are.
        previewText = new Text(optionsHolder, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        previewText.setLayoutData(GridDataBuilder.create().fill(true, true).hint(0, 0).build());

        Composite buttons = new Composite(this, SWT.NONE);
        buttons.setLayout(new GridLayout(3, false));
        Button edit = new Button(buttons, SWT.PUSH);
        edit.setText("Export settings...");
        edit.addListener(SWT.Selection, e -> editSettings());
        Button remove = new Button(buttons, SWT.PUSH);
        remove.setText("Remove");
        remove.addListener(SWT.Selection, e -> removeSelected());
        Button run = new Button(buttons, SWT.PUSH);
        run.setText("Run");
        run.addListener(SWT.Selection, e -> run());
    }

    public static ExportSettings create(FocusableControl control, ComboField item) {
        return new ExportSettings(control, item);
    }

    /** Makes one unit of the format for each selected source; the tab shows them. */
    public void configure(List selection, ExportFormat mode) {
        this.format = mode;
        units.clear();
        for (Object source : selection) {
            units.add(ExportUnitFactory.create((ExportDataSource) source, mode));
        }
        header.setText("Export to " + mode.toLongDescription());
        if (tabItem != null && !tabItem.isDisposed()) {
            tabItem.setToolTipText("Export to " + mode.userFriendlyString);
        }
        retarget();
        if (!units.isEmpty()) {
            table.select(0);
        }
        showOptions();
    }

    /**
     * Shows the options of the selected unit below the units, under the unit's query page when it
     * exports a find query; an edit there retargets the units, and one of its collection or projection
     * builds the options again, for the fields that the new query reads.
     */
    private void showOptions() {
        if (optionsPanel != null) {
            optionsPanel.dispose();
            optionsPanel = null;
        }
        if (queryPage != null) {
            queryPage.dispose();
            queryPage = null;
        }
        previewText.setText("");
        int index = table.getSelectionIndex();
        if (index >= 0) {
            ExportDescriptor unit = units.get(index);
            createOptionsPanel(unit);
            if (unit.getSource() instanceof FindQuerySource) {
                fieldsRead = fieldsRead(unit);
                queryPage = new QueryClipboardPage(optionsHolder, SWT.NONE, unit, () -> queryChanged(unit), unit.getSource()::getShortName);
                queryPage.setLayoutData(GridDataBuilder.create().fill(true, false).span(2, 1).build());
                queryPage.moveAbove(optionsPanel);
            }
        }
        optionsScroll.setMinSize(optionsHolder.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        layout(true, true);
    }

    private void createOptionsPanel(ExportDescriptor unit) {
        optionsPanel = ExportPanelFactory.create(optionsHolder, unit, this::retarget, this::run,
                id -> TabOpener.getCurrent().getMongoService().findConnection((UUID) id), () -> settings, unit::getSource, this::showPreview);
        optionsPanel.moveAbove(previewText);
    }

    private void queryChanged(ExportDescriptor unit) {
        Control typing = getDisplay().getFocusControl();
        retarget();
        // Only another collection or projection reads other fields: the fields chosen stay for any other edit.
        if (fieldsRead(unit).equals(fieldsRead)) {
            return;
        }
        fieldsRead = fieldsRead(unit);
        optionsPanel.dispose();
        createOptionsPanel(unit);
        optionsScroll.setMinSize(optionsHolder.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        optionsHolder.layout(true, true);
        // The CSV options' field list takes the focus as it is built: it goes back to the query.
        if (typing != null && !typing.isDisposed()) {
            typing.setFocus();
        }
    }

    private static String fieldsRead(ExportDescriptor unit) {
        FindQuerySource source = (FindQuerySource) unit.getSource();
        return source.getCollectionName() + "\n" + source.getProjection();
    }

    /** Shows the documents of a finished preview as JSON; called on the preview's thread. */
    private void showPreview(Object documents) {
        JsonFormatter formatter = new JsonFormatter();
        String rows = ((List<Collection2>) documents).stream().map(d -> formatter.getOptions().format(d).text).collect(Collectors.joining("\n"));
        WidgetUtils.asyncExec(previewText, () -> previewText.setText(rows));
    }

    /**
     * Points every file unit at its file under the output folder, named by the settings' template,
     * and every other unit (a database, a dump folder) at a folder named after its source.
     */
    private void retarget() {
        Path folder = Paths.get(folderText.getText().trim());
        for (ExportDescriptor unit : units) {
            if (format == ExportFormat.COLLECTION) {
                continue;
            }
            String name = unit.isFileOutput() ? FileNameBuilder.build(unit.getSource().getShortName(), settings.getDefaultFilePlaceholder()) + unit.getFileExtension() : unit.getSource().getShortName();
            unit.setTarget(new ExportSource(DocsTableViewStateConverter.fromPath(folder.resolve(name))));
        }
        refreshTable();
    }

    private void refreshTable() {
        int selected = table.getSelectionIndex();
        table.removeAll();
        for (ExportDescriptor unit : units) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(0, unit.getSource().getDisplayPath());
            item.setText(1, unit.getTarget() == null ? "" : unit.getTarget().describe());
        }
        if (selected >= 0 && selected < units.size()) {
            table.select(selected);
        }
    }

    private void chooseFolder() {
        DirectoryDialog dialog = new DirectoryDialog(getShell());
        dialog.setFilterPath(folderText.getText());
        String folder = dialog.open();
        if (folder != null) {
            folderText.setText(folder);
        }
    }

    private void editSettings() {
        ExportSettingsDialog dialog = new ExportSettingsDialog(getShell(), settings, false);
        if (dialog.open() == Window.OK) {
            settings = dialog.getExportSettings();
            retarget();
        }
    }

    private void removeSelected() {
        int[] selected = table.getSelectionIndices();
        for (int i = selected.length - 1; i >= 0; i--) {
            units.remove(selected[i]);
        }
        refreshTable();
        showOptions();
    }

    /** Starts the export of every unit; the operations pane shows its course. */
    private void run() {
        if (units.isEmpty()) {
            Dialogs.showError(getShell(), "Export", "There is nothing to export.");
            return;
        }
        final t3.utils.export.ExportSettings runSettings = settings;
        KerberosLinkListener request = new KerberosLinkListener(UUID.randomUUID(), units, runSettings);
        TabOpener.getCurrent().getMongoService().getQueryRunner().startExport(request, new DefaultExportSettings() {
            @Override
            public t3.utils.export.ExportSettings getOutputSettings() {
                return runSettings;
            }
        }, false);
    }
}
