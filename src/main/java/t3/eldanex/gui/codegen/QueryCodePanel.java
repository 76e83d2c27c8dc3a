/*
 * Shows a query as generated source code in a language picked from a combo. A toolbar copies the
 * code and can open the query in IntelliShell, the Aggregation Editor or a collection tab.
 * applyQuery stores the query; updateCodeForSelection then reads the combo, and generateCode
 * checks support, renders through renderCode and sets highlighting. The chosen language is saved
 * under lastSelectedLanguage and restored when the language bar is built, and a language that
 * rejects the query is reverted to the saved one. The small listener classes call back into the
 * panel, each one through onInteraction first.
 */
package t3.eldanex.gui.codegen;

import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import eldanex.gui.TabOpener;
import t3.utils.codegen.CodeLanguage;
import t3.utils.codegen.LanguageRegistry;
import t3.utils.codegen.csharp.CSharpLanguage;
import t3.utils.codegen.php.PhpLanguage;
import t3.utils.codegen.python.PythonLanguage;
import t3.utils.codegen.ruby.RubyLanguage;
import app.utils.uuid.AppContext;
import app.utils.uuid.AppSettings;
import app.utils.uuid.PropertyStore;
import t3.utils.editor.EditorLanguage;
import t3.utils.editor.source.ScriptEditor;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.query.model.DataSource2;
import t3.utils.query.model.DocsQuery;
import t3.utils.query.model.ParsedQuery;
import t3.utils.telemetry.Telemetry;
import t3.utils.usage.QueryCodeUsage;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.Editor;

public class QueryCodePanel extends Composite {
    protected ScriptEditor codeEditor;
    protected Combo languageCombo;
    /**
     * Initialised right after the superclass constructor and before the constructor body, so it is
     * ready when createLanguageBar restores the language.
     */
    protected PropertyStore propertyStore = AppContext.getInstance().getStore("CodeGeneration");
    /**
     * Null until a query is applied; the listener classes read it directly to check its type.
     */
    DocsQuery currentQuery;
    private ToolBar toolBar;
    private ToolItem aggregationItem;
    private ToolItem collectionItem;
    private ToolItem intelliShellItem;
    /**
     * The name last read from the combo by updateCodeForSelection, and the value reported to
     * telemetry.
     */
    private String selectedLanguage;
    private final QueryTab tab;

    /**
     * Create the composite.
     */
    public QueryCodePanel(Composite parent, int style, QueryTab tab) {
        super(parent, style);
        // Runs before codeEditor exists, so the restore inside it selects and saves the language
        // while renderCode skips the editor; code appears only once a query is applied.
        createLanguageBar(this);
        WidgetUtils.addSeparator(this);
        // onLanguageChanged reads the tab name from it for telemetry.
        this.tab = Objects.requireNonNull(tab);
        codeEditor = new ScriptEditor(
                this,
                SWT.NONE,
                EditorLanguage.JAVA_JSON,
                5);
    }


    public QueryCodePanel(Composite parent, int style, SelectionAdapter selectionAdapter, QueryTab tab) {
        super(parent, style);
        createLanguageBar(this);
        WidgetUtils.addSeparator(this);
        this.tab = Objects.requireNonNull(tab);
        // The panel is passed both as the owner that the editor keeps and as its SWT parent.
        codeEditor = new CodeEditorPanel(
                this,
                this,
                SWT.NONE,
                EditorLanguage.JAVA_JSON,
                5, selectionAdapter);
        // Only this constructor registers the focus listener, so only panels built with a
        // selection adapter report editor focus as an interaction.
        codeEditor.addTextFocusListener(new QueryFocusListener(this));
    }

    /**
     * Called first by every listener and by onLanguageChanged; it does nothing unless a subclass
     * overrides it.
     */
    public void onInteraction() {
        //Override in your tab
    }

    public void setQuery(final DocsQuery query) {
        applyQuery(query, false);
    }

    public void applyQuery(final DocsQuery query, boolean restoreTopPosition) {
        currentQuery = query;
        // If the selected language rejects the query, generateCode returns false before rendering,
        // and the editor keeps the code it showed before.
        updateCodeForSelection(restoreTopPosition);
        updateAggregationItem();
        // The collection item exists only after addCollectionItem, and updateCollectionItem uses
        // it directly.
        if (collectionItem != null) {
            updateCollectionItem();
        }
    }

    public void setEditorLayoutData(GridData gridData) {
        codeEditor.setLayoutData(gridData);
    }

    /**
     * Lays the panel out with the code view filling the space below the language bar.
     */
    public void createCodeView() {
        // Layout data already set through setEditorLayoutData is kept; only a missing one gets the
        // fill-and-grab default.
        if (codeEditor.getLayoutData() == null) {
            codeEditor.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        }
        layout(true, true);
    }

    /**
     * Generates the code of the current query again, in the selected language.
     */
    public void updateCode() {
        // With no query the editor is emptied; otherwise the code is regenerated and the current
        // top line is kept.
        if (currentQuery == null) {
            codeEditor.setText("");
            return;
        }
        updateCodeForSelection(true);
    }

    /**
     * Shows the code from its first line, as not modified; the query and its code stay.
     */
    public void reset() {
        codeEditor.setTopLine(0);
        codeEditor.setModified(false);
    }

    /**
     * Marks the code shown as changed, or not, since it was generated.
     */
    public void setModified(boolean modified) {
        codeEditor.setModified(modified);
    }

    public void setEditorSize(int x, int y) {
        // Both values go straight to the editor's selectRange, and nothing is resized.
        codeEditor.selectRange(x, y);
    }

    public Composite createLanguageBar(final Composite parent) {
        final Composite c = new Composite(parent, SWT.NONE);
        // Starts with two columns, one for the label and one for the combo; a third is added below
        // for the toolbar.
        c.setLayout(GridLayoutBuilder.swtDefaults()
                .numColumns(2).equalWidth(false).spacing(5, 0).margins(0,5).build());
        c.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.LEFT, SWT.CENTER)
                .grab(true, false)
                .build());

        Label l = new Label(c, SWT.NONE);
        l.setText("Language:");
        l.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.LEFT, SWT.CENTER)
                .grab(false, false)
                .build());

        languageCombo = (Combo) WidgetFactory.COMBO.create(c);
        // The items follow registry order and show each language's name, which findByName and
        // isMongoShell later compare with the combo text.
        for (CodeLanguage language : LanguageRegistry.getLanguages())
            languageCombo.add(language.getName());
        languageCombo.setLayoutData(GridDataBuilder.fillDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .build());
        // Runs after the items are added, because the restore selects by indexOf on the names, and
        // before the listeners are attached.
        restoreLanguageSelection();
        languageCombo.addSelectionListener(new LanguageSelectionListener(this));
        languageCombo.addFocusListener(new LanguageFocusListener(this));
        GridLayout comboLayout = (GridLayout) c.getLayout();
        // The third column puts the toolbar on the same row as the combo.
        ++comboLayout.numColumns;
        createToolBar(c);

        return c;
    }

    public void createToolBar(Composite c) {
        // Only Copy code is created here; the add methods append the other items later, and they
        // need this toolBar to exist.
        toolBar = (ToolBar) WidgetFactory.TOOL_BAR.create(c);
        toolBar.setLayoutData(GridDataBuilder.swtDefaults()
                .align(SWT.FILL, SWT.CENTER)
                .grab(false, false)
                .build());
        ToolItem copyItem = new ToolItem(toolBar, SWT.PUSH);
        copyItem.setImage(IconFactory.getImage(IconName.Copy));
        copyItem.setText("Copy code");
        copyItem.setToolTipText("Copy code to clipboard");
        copyItem.addSelectionListener(new CopyCodeListener(this));
    }

    final void onLanguageChanged() {
        onInteraction();
        // Read before regeneration overwrites selectedLanguage, so telemetry can report both ends
        // of the switch.
        String previousLanguage = selectedLanguage;
        // Passes false, so the new text is not scrolled back to the old top line.
        if (updateCodeForSelection(false)) {
            // Only a supported choice is saved here, so the revert below goes back to the last
            // language chosen here that generated code.
            persistLanguage();
            QueryCodeUsage.INSTANCE.markQueryCodeGenerated();
        } else {
            // revert to the last saved language
            restoreLanguageSelection();
        }

        // update the tool bar item on language selection change
        if (aggregationItem != null) {
            updateAggregationItem();
        }

        if (collectionItem != null) {
            updateCollectionItem();
        }

        updateIntelliShellItem();

        // selectedLanguage still holds the combo text read in updateCodeForSelection, even when
        // the choice was reverted above.
        Telemetry.INSTANCE.logQueryCodeSwitchComboLanguage(tab.getTabName(), previousLanguage, selectedLanguage);
    }

    public void setSelectedLanguage(String language) {
        // Only the field changes; the combo is untouched, and the next updateCodeForSelection
        // overwrites the value.
        selectedLanguage = language;
    }

    public void addIntelliShellItem() {
        // Requires createToolBar to have run, since the item is added to toolBar; the same holds
        // for the other two add methods.
        intelliShellItem = new ToolItem(toolBar, SWT.PUSH);
        intelliShellItem.setImage(IconFactory.getImage(IconName.IntelliShell));
        intelliShellItem.setText("Open in IntelliShell");
        intelliShellItem.setToolTipText("Open in IntelliShell");
        intelliShellItem.addSelectionListener(new IntelliShellListener(this));
        updateIntelliShellItem();
    }

    public void addAggregationItem() {
        aggregationItem = new ToolItem(toolBar, SWT.PUSH);
        aggregationItem.setImage(IconFactory.getImage(IconName.Aggregation));
        aggregationItem.setText("Open in Aggregation Editor");
        aggregationItem.setToolTipText("Open in Aggregation Editor");
        aggregationItem.addSelectionListener(new AggregationEditorListener(this));
        updateAggregationItem();
    }

    public void addCollectionItem() {
        collectionItem = new ToolItem(toolBar, SWT.PUSH);
        collectionItem.setImage(IconFactory.getImage(IconName.Collection));
        collectionItem.setText("Open in Collection Tab");
        collectionItem.setToolTipText("Open in Collection Tab");
        collectionItem.addSelectionListener(new CollectionTabListener(this));
        updateCollectionItem();
    }

    public void updateIntelliShellItem() {
        // Allows for an item that was never added and for one disposed by disposeIntelliShellItem.
        if ((intelliShellItem != null) && !intelliShellItem.isDisposed()) {
            intelliShellItem.setEnabled(isMongoShell());
        }
    }

    public void updateCollectionItem() {
        collectionItem.setEnabled(isMongoShell() && currentQuery instanceof ParsedQuery);
    }

    public void updateAggregationItem() {
        if(WidgetUtils.isNullOrDisposed(aggregationItem)) {
            return;
        }
        // Example: MongoDB Shell selected with a DataSource2 query enables the item; any other
        // language disables it whatever the query.
        aggregationItem.setEnabled(isMongoShell() && currentQuery instanceof DataSource2);
    }

    public void openInIntelliShell() {
        Editor editor = Editor.create(getShell());

        // tryOpenShell gets the focused control of an editor created from this shell. On success
        // the query opens as a script for the chosen field; the failure callback does nothing.
        TabOpener.getInstance().tryOpenShell(editor.getFocusedControl(),
                (Consumer<ComboField>) field -> TabOpener.getInstance().openScriptInTab(editor, field, currentQuery),
                (Consumer<Exception>) e -> {
                }
        );

    }

    public void openInAggregationEditor() {
        // The cast relies on the caller's check that the query is a DataSource2, as
        // AggregationEditorListener makes.
        TabOpener.getInstance().getViewTree().copyQueryToAggregation((DataSource2) currentQuery);
    }

    public void openInCollectionTab() {
        TabOpener.getInstance().openCollectionView(currentQuery);
    }

    public void disposeIntelliShellItem() {
        // Requires addIntelliShellItem to have run; later updateIntelliShellItem calls skip the
        // disposed item.
        intelliShellItem.dispose();
    }

    public boolean isMongoShell() {
        // An exact, case-sensitive match on the combo text, which the enabled state of the open-in
        // items depends on.
        return languageCombo.getText().equals("MongoDB Shell");
    }

    public boolean updateCodeForSelection(boolean restoreTopPosition) {
        // The combo is read every time, so the field follows the combo even after
        // setSelectedLanguage.
        selectedLanguage = languageCombo.getText();
        return generateCode(selectedLanguage, restoreTopPosition);
    }

    private void renderCode(CodeLanguage codeLang, boolean restoreTopPosition) {
        String code = codeLang.generate(currentQuery);
        if (codeEditor != null) {
            int topIndex = codeEditor.getViewer().getTextWidget().getTopIndex();
            codeEditor.setText(code);
            if (restoreTopPosition) codeEditor.setTopLine(topIndex);
        }
    }

    /**
     * Generates the necessary code and language info and adds it to the widget
     * @param languageName the language name from the Language registry to give this Code Language
     */
    public boolean generateCode(String languageName, boolean restoreTopPosition) {
        CodeLanguage codeLang = LanguageRegistry.findByName(languageName);
        // Make sure the given query can be represented in the selected language
        if (!codeLang.checkSupported(getShell()))
            return false;
        renderCode(codeLang, restoreTopPosition);

        // Set the code highlighting based on selected language
        if (codeLang instanceof CSharpLanguage) {
            codeEditor.setLanguage(EditorLanguage.CSHARP);
        } else if (codeLang instanceof PythonLanguage) {
            codeEditor.setLanguage(EditorLanguage.PYTHON);
        } else if (codeLang instanceof PhpLanguage) {
            codeEditor.setLanguage(EditorLanguage.PHP);
        } else if (codeLang instanceof RubyLanguage) {
            codeEditor.setLanguage(EditorLanguage.RUBY);
        } else {
            // Every other registered language gets Java/JSON highlighting.
            codeEditor.setLanguage(EditorLanguage.JAVA_JSON);
        }

        // Apply the shared editor settings
        int tabWidth = AppSettings.getInstance().getEditorTabWidth();
        // The tab width is read on every generation, so a changed setting applies from the next
        // regeneration.
        codeEditor.refreshPartitioner();
        codeEditor.configureViewer(tabWidth);
        return true;
    }

    private void persistLanguage() {
        persistLanguage(languageCombo.getText());
    }

    private void persistLanguage(String selectedLanguage) {
        if (propertyStore != null){
            propertyStore.put("lastSelectedLanguage", selectedLanguage);
            propertyStore.save();
        }
    }

    public void restoreLanguageSelection() {
        String selectedLanguage = propertyStore.get("lastSelectedLanguage");
        CodeLanguage lastSelectedLanguage = LanguageRegistry.findByName(selectedLanguage);

        // Example: a saved name with no registered language, or one that is unavailable, falls
        // back to the first available language in registry order.
        if ((lastSelectedLanguage == null) || !lastSelectedLanguage.isAvailable()) {
            // No language was stored, or stored language isn't available,
            // use the first available one
            lastSelectedLanguage = null;
            for (CodeLanguage language : LanguageRegistry.getLanguages()) {
                if (language.isAvailable()) {
                    lastSelectedLanguage = language;
                    selectedLanguage = lastSelectedLanguage.getName();
                    break;
                }
            }
        }

        // If no language is available, the combo keeps no selection and nothing is saved or
        // rendered.
        if (lastSelectedLanguage != null) {
            languageCombo.select(languageCombo.indexOf(lastSelectedLanguage.getName()));
            persistLanguage(selectedLanguage);
            // renderCode skips the support check and the highlighting change that generateCode
            // makes, and it restores the top line.
            renderCode(lastSelectedLanguage, true);
            updateIntelliShellItem();
        }
    }
}
