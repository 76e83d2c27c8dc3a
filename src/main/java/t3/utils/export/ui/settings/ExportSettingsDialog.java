/*
 * Dialog for editing export defaults: the target folder, the default file name with placeholders,
 * the target-path update mode, the replacement for reserved characters, the cursor timeout, and
 * whether the data masking and incremental execution panels are shown. The constructor copies each
 * setting from an ExportSettings into fields. Inline listeners write edits back into those fields,
 * and the separate listener classes are handed the dialog itself. getExportSettings builds a new
 * ExportSettings from the fields, and saveDefaults writes the same fields to the "ExportTab"
 * property store. updateButtonStates enables OK and "Set as default" only while the folder picker
 * is valid and controlsEnabled is true.
 */
package t3.utils.export.ui.settings;

import java.util.function.Consumer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppInfo;
import app.utils.DocUrls;
import app.utils.EditionFeature;
import app.utils.FileNameRules;
import app.utils.Platform;
import app.utils.gui.FolderPickerField;
import app.utils.gui.FontKind;
import app.utils.gui.FontUtils;
import t3.utils.widgets.TabbedFolder;

public class ExportSettingsDialog extends Dialog {

    /**
     * Created in createButtonBar at the left of the standard buttons. Its listener calls
     * saveDefaults.
     */
    private Button setDefaultButton;
    /**
     * Looked up through getButton after the superclass has created the standard buttons.
     */
    private Button okButton;
    final boolean fromDefaults;

    /**
     * Together with folder validity, this flag gates OK and "Set as default" in
     * updateButtonStates.
     */
    boolean controlsEnabled = true;

    private FolderPickerField targetFolderPicker;
    Text fileNameText;
    private Text invalidCharText;
    Button disableCursorTimeoutCheck;
    /**
     * Decides which of the three update-policy radio buttons starts selected. saveDefaults stores
     * it by its enum name.
     */
    t3.utils.export.TargetUpdateMode targetUpdateMode;
    boolean disableCursorTimeout;
    private String defaultPath;
    String defaultFilePlaceholder;
    /**
     * The field initializer runs before the constructor body, which causes no trouble because
     * buildPathRules reads no instance fields.
     */
    final String pathRules = this.buildPathRules();
    /**
     * The text box limits this to at most one character. Its modify listener keeps this field in
     * step, so it can also become empty.
     */
    private String invalidCharReplacement;
    boolean showIncrementalExecutionOptions;
    boolean showDataMaskingIntegration;

    /**
     * Dialog edits go to these fields, not to exportSettings, until a caller asks for
     * getExportSettings.
     */
    public ExportSettingsDialog(Shell parentShell, t3.utils.export.ExportSettings exportSettings, boolean fromDefaults) {
        super(parentShell);
        this.fromDefaults = fromDefaults;
        this.disableCursorTimeout = exportSettings.disableCursorTimeout;
        this.defaultPath = exportSettings.getDefaultPath();
        this.defaultFilePlaceholder = exportSettings.getDefaultFilePlaceholder();
        this.invalidCharReplacement = exportSettings.invalidCharReplacement;
        this.showIncrementalExecutionOptions = exportSettings.showIncrementalExecutionOptions;
        this.targetUpdateMode = exportSettings.targetUpdateMode;
        this.showDataMaskingIntegration = exportSettings.showDataMaskingIntegration;
    }

    @Override
    protected Control createButtonBar(Composite parent) {
        Composite buttonBar = new Composite(parent, SWT.NONE);
        buttonBar.setLayout(t3.utils.widgets.GridLayoutBuilder.create().numColumns(2).equalWidth(false).extendedMargins(10, 0, 0, 0).spacing(4, 4).build());
        buttonBar.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.FILL, SWT.BOTTOM).grab(true, false).build());

        setDefaultButton = new Button(buttonBar, SWT.PUSH);
        setDefaultButton.setText("Set as default");
        setDefaultButton.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).grab(true, false).build());
        setDefaultButton.addSelectionListener(new SaveDefaultsListener(this));

        // The superclass creates OK and Cancel inside buttonBar as its second column. getButton
        // returns nothing useful before this call.
        super.createButtonBar(buttonBar);
        this.okButton = getButton(IDialogConstants.OK_ID);
        // Applies the folder picker's current validity to the buttons that were just created.
        this.updateButtonStates();
        return buttonBar;
    }

    /**
     * Each field is written under a fixed key in the ExportTab store, with the update mode stored
     * by name, and the store is then saved. The values come from the fields, so anything the
     * listeners have already copied in is included.
     */
    final void saveDefaults() {
        app.utils.uuid.PropertyStore section = app.utils.uuid.AppContext.getInstance().getStore("ExportTab");
        section.put("defaultPath", this.defaultPath);
        section.put("defaultFilePlaceholder", this.defaultFilePlaceholder);
        section.put("invalidCharReplacement", this.invalidCharReplacement);
        section.put("disableCursorTimeout", this.disableCursorTimeout);
        section.put("showIncrementalExecutionOptions", this.showIncrementalExecutionOptions);
        section.put("targetUpdateMode", this.targetUpdateMode.name());
        section.put("showDataMaskingIntegration", this.showDataMaskingIntegration);
        section.save();
    }

    @Override
    protected Control createContents(Composite parent) {
        // The title is set before super.createContents builds the dialog area and the button bar.
        this.getShell().setText("Export settings");
        return super.createContents(parent);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(t3.utils.widgets.GridLayoutBuilder.create().margins(0, 0).build());
        container.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        this.createTabs(container);
        return container;
    }

    /**
     * The 475 width hint is the same number that configureShell scales for the shell's minimum
     * width.
     */
    private void createTabs(Composite container) {
        Composite tabsContainer = new Composite(container, SWT.NONE);
        tabsContainer.setLayout(t3.utils.widgets.GridLayoutBuilder.create().extendedMargins(14, 14, 14, 0).spacing(-1, 10).build());
        tabsContainer.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).hint(475, -1).build());
        TabbedFolder tabFolder = new TabbedFolder(tabsContainer, true);
        tabFolder.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        CTabItem generalTab = new CTabItem(tabFolder, 0);
        generalTab.setText("General export settings");
        generalTab.setControl(this.createGeneralTab(tabFolder));
        CTabItem advancedFeaturesTab = new CTabItem(tabFolder, 0);
        advancedFeaturesTab.setText("Advanced features");
        advancedFeaturesTab.setControl(this.createAdvancedTab(tabFolder));
    }

    /**
     * Sections are stacked top to bottom in call order, with separators before the
     * reserved-character and performance sections.
     */
    private Composite createGeneralTab(Composite parent) {
        Composite tab = new Composite(parent, SWT.NONE);
        tab.setLayout(t3.utils.widgets.GridLayoutBuilder.create().extendedMargins(15, 15, 5, 25).spacing(-1, 10).build());
        tab.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        this.createTargetFolderSection(tab);
        this.createFileNameSection(tab);
        this.createUpdatePolicySection(tab);
        t3.utils.widgets.WidgetUtils.addSeparator(tab);
        this.createReservedCharsSection(tab);
        t3.utils.widgets.WidgetUtils.addSeparator(tab);
        this.createPerformanceSection(tab);
        return tab;
    }

    private void createTargetFolderSection(Composite parent) {
        Label header = new Label(parent, SWT.NONE);
        header.setText("Target folder for new export units");
        header.setFont(FontUtils.getFontForDisplay(FontKind.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
        // Captured once here, so the third callback always returns the path as it was when the
        // section was built, even after defaultPath changes.
        String currentLocation = this.defaultPath;
        // The first callback stores a path the user types. The second opens a folder dialog that
        // starts at the current defaultPath and stores the choice only when it is non-null,
        // returning the choice either way.
        this.targetFolderPicker = new FolderPickerField(parent, (Consumer<String>)selectedPath -> {
            this.defaultPath = selectedPath;
        }, () -> {
            String selectedFolder = new t3.utils.widgets.FolderDialog(this.getShell(), "Select Default Output Directory").setInitialPath(this.defaultPath).open();
            if (selectedFolder != null) {
                this.defaultPath = selectedFolder;
            }
            return selectedFolder;
        }, () -> {
            return currentLocation;
        });
        this.targetFolderPicker.setPath(this.defaultPath);
        // Every change re-checks validity, so OK and "Set as default" follow the picker's state.
        this.targetFolderPicker.addChangeListener((event) -> {
            this.updateButtonStates();
        });
    }

    private void createFileNameSection(Composite parent) {
        Label header = new Label(parent, SWT.NONE);
        header.setText("File name for new file-based export units");
        header.setFont(FontUtils.getFontForDisplay(FontKind.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
        Label description = new Label(parent, SWT.WRAP);
        description.setText("New export units will use this as the default file name. By leaving this empty, Studio 3T will use the name of the source as the default instead.");
        description.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        Composite fileNameRow = new Composite(parent, SWT.NONE);
        fileNameRow.setLayout(t3.utils.widgets.GridLayoutBuilder.create().margins(0, 0).numColumns(3).build());
        fileNameRow.setLayoutData(t3.utils.widgets.GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());
        this.fileNameText = new Text(fileNameRow, SWT.BORDER);
        this.fileNameText.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        // The listener is added before setText, so filling in the initial placeholder below also
        // raises a modify event, since SWT Text sends one on setText.
        this.fileNameText.addModifyListener(new FileNameModifyListener(this));
        // A null placeholder leaves the field empty, and isValidPath accepts an empty name.
        if (this.defaultFilePlaceholder != null) {
            this.fileNameText.setText(this.defaultFilePlaceholder);
        }
        // Placeholder menu. Each insert item gets its own listener class holding the dialog, and
        // "Clear all" gets a separate one.
        Menu menu = new Menu(this.getShell());
        MenuItem sourceItem = new MenuItem(menu, 0);
        sourceItem.setText("Export source - " + t3.utils.importexport.naming.Placeholders.EXPORT_SOURCE);
        sourceItem.addSelectionListener(new InsertSourceListener(this));
        MenuItem dateAndTimeItem = new MenuItem(menu, 0);
        dateAndTimeItem.setText("Date and time - " + t3.utils.importexport.naming.Placeholders.DATETIME);
        dateAndTimeItem.addSelectionListener(new InsertDateTimeListener(this));
        MenuItem dateItem = new MenuItem(menu, 0);
        dateItem.setText("Date - " + t3.utils.importexport.naming.Placeholders.DATE);
        dateItem.addSelectionListener(new InsertDateListener(this));
        MenuItem timeItem = new MenuItem(menu, 0);
        timeItem.setText("Time - " + t3.utils.importexport.naming.Placeholders.TIME);
        timeItem.addSelectionListener(new InsertTimeListener(this));
        MenuItem clearAllItem = new MenuItem(menu, 0);
        clearAllItem.setText("Clear all");
        clearAllItem.addSelectionListener(new ClearPlaceholdersListener(this));
        ToolBar toolBar = (ToolBar)t3.utils.widgets.WidgetFactory.toolBar.create(fileNameRow);
        ToolItem addPlaceholderItem = new ToolItem(toolBar, SWT.DROP_DOWN);
        addPlaceholderItem.setImage(t3.utils.gui.icons.IconFactory.getImage(t3.utils.gui.icons.IconName.PlaceholderAdd));
        // The drop-down tool item's listener is given both the tool item and the menu, along with
        // the dialog.
        addPlaceholderItem.addSelectionListener(new PlaceholderMenuListener(this, addPlaceholderItem, menu));
    }

    private void createUpdatePolicySection(Composite parent) {
        Label header = new Label(parent, SWT.NONE);
        header.setText("Update target path on source change");
        header.setFont(FontUtils.getFontForDisplay(FontKind.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
        Composite options = new Composite(parent, SWT.NONE);
        options.setLayout(t3.utils.widgets.GridLayoutBuilder.create().margins(0, 0).spacing(-1, 5).build());
        options.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        Label description = new Label(options, SWT.WRAP);
        description.setText("This option defines whether the target path of an export unit is automatically updated when its source is changed.");
        description.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        Button alwaysAsk = new Button(options, SWT.RADIO);
        alwaysAsk.setText("Always ask");
        alwaysAsk.addSelectionListener(new AlwaysAskListener(this));
        Button alwaysUpdateTargetPath = new Button(options, SWT.RADIO);
        alwaysUpdateTargetPath.setText("Always update target path");
        alwaysUpdateTargetPath.addSelectionListener(new AlwaysUpdateListener(this));
        Button alwaysDontUpdateTargetPath = new Button(options, SWT.RADIO);
        alwaysDontUpdateTargetPath.setText("Never update target path");
        alwaysDontUpdateTargetPath.addSelectionListener(new NeverUpdateListener(this));
        // Only the button that matches the current mode is selected, and the other two are cleared
        // explicitly.
        switch(this.targetUpdateMode) {
            case ASK_NEXT_TIME:
                alwaysAsk.setSelection(true);
                alwaysUpdateTargetPath.setSelection(false);
                alwaysDontUpdateTargetPath.setSelection(false);
                break;
            case ALWAYS_UPDATE:
                alwaysAsk.setSelection(false);
                alwaysUpdateTargetPath.setSelection(true);
                alwaysDontUpdateTargetPath.setSelection(false);
                break;
            case NEVER_UPDATE:
                alwaysAsk.setSelection(false);
                alwaysUpdateTargetPath.setSelection(false);
                alwaysDontUpdateTargetPath.setSelection(true);
        }

    }

    private void createReservedCharsSection(Composite parent) {
        Label header = new Label(parent, SWT.NONE);
        header.setText("Replace OS reserved characters");
        header.setFont(FontUtils.getFontForDisplay(FontKind.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
        Composite options = new Composite(parent, SWT.NONE);
        options.setLayout(t3.utils.widgets.GridLayoutBuilder.create().margins(0, 0).spacing(-1, 5).build());
        options.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        Label description = new Label(options, SWT.WRAP);
        description.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        description.setText("Certain characters are reserved by the Operating System and may cause issues if present in the name of a file. " + AppInfo.getName() + " replaces them in database and collection names when exporting from Server, Database, Collections, Views, GridFS buckets or System collections with the following:");
        this.invalidCharText = new Text(options, SWT.BORDER | SWT.CENTER);
        // The verify listener is added after this setText, so the initial replacement is not
        // checked against invalid characters.
        this.invalidCharText.setText(this.invalidCharReplacement);
        // A limit of one means the replacement is always a single character or empty.
        this.invalidCharText.setTextLimit(1);
        this.invalidCharText.setLayoutData(t3.utils.widgets.GridDataBuilder.create().hint(20, -1).align(SWT.LEFT, SWT.FILL).grab(false, false).build());
        this.invalidCharText.addVerifyListener((e) -> {
            // Cancels any typed or pasted text that contains an invalid file-name character, so
            // the replacement cannot reintroduce one.
            e.doit = !FileNameRules.containsInvalidChars(e.text);
        });
        this.invalidCharText.addModifyListener((e) -> {
            this.invalidCharReplacement = this.invalidCharText.getText();
        });
    }

    private void createPerformanceSection(Composite parent) {
        Label header = new Label(parent, SWT.NONE);
        header.setText("Export performance");
        header.setFont(FontUtils.getFontForDisplay(FontKind.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
        Composite options = new Composite(parent, SWT.NONE);
        options.setLayout(t3.utils.widgets.GridLayoutBuilder.create().margins(0, 0).spacing(-1, 5).build());
        options.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        this.disableCursorTimeoutCheck = new Button(options, SWT.CHECK);
        this.disableCursorTimeoutCheck.setText("Disable cursor timeout");
        this.disableCursorTimeoutCheck.setSelection(this.disableCursorTimeout);
        // The checkbox starts from the stored field, and CursorTimeoutListener is handed the
        // dialog to react to toggles.
        this.disableCursorTimeoutCheck.addSelectionListener(new CursorTimeoutListener(this));
        Label description = new Label(options, SWT.WRAP);
        description.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        description.setText("This option ensures a cursor never times out in the middle of an export operation. Uncheck this if you encounter issues with zombie cursors after exporting.");
    }

    private Composite createAdvancedTab(Composite parent) {
        Composite tab = new Composite(parent, SWT.NONE);
        tab.setLayout(t3.utils.widgets.GridLayoutBuilder.create().extendedMargins(15, 15, 5, 25).spacing(-1, 10).build());
        tab.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        Composite dataMaskingSectionContainer = new Composite(tab, SWT.NONE);
        dataMaskingSectionContainer.setLayout(t3.utils.widgets.GridLayoutBuilder.create().margins(0, 0).spacing(-1, 10).build());
        dataMaskingSectionContainer.setLayoutData(t3.utils.widgets.GridDataBuilder.create().grab(true, false).build());
        Label header = new Label(dataMaskingSectionContainer, SWT.NONE);
        header.setText("Data Masking integration");
        header.setFont(FontUtils.getFontForDisplay(FontKind.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
        // When this edition lacks the data masking feature, an info box with the sales contact
        // link appears above the options. The options themselves are still created.
        if (!AppInfo.hasFeature(EditionFeature.DATA_MASKING)) {
            Group informationBar = new Group(dataMaskingSectionContainer, SWT.NONE);
            informationBar.setLayout(t3.utils.widgets.GridLayoutBuilder.create().build());
            informationBar.setLayoutData(t3.utils.widgets.GridDataBuilder.create().grab(true, false).build());
            Label informationIcon = new Label(informationBar, SWT.NONE);
            informationIcon.setText("");
            informationIcon.setImage(t3.utils.gui.icons.IconFactory.getImage(t3.utils.gui.icons.IconName.Info));
            informationIcon.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.FILL, SWT.TOP).build());
            Link link = new Link(informationBar, SWT.WRAP);
            link.setText("Data masking is an Ultimate-only feature. To learn more about our Ultimate license, get in touch with our Sales team at " + DocUrls.salesContact.email() + ".");
            t3.utils.widgets.WidgetUtils.configureLink(link);
            link.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.FILL, SWT.BEGINNING).grab(true, false).build());
        }

        Label description = new Label(dataMaskingSectionContainer, SWT.WRAP);
        description.setText("Show Data Masking panel for each export unit. Having it hidden will disable the feature.");
        description.setLayoutData(t3.utils.widgets.GridDataBuilder.create().grab(true, false).build());
        // These radio buttons sit in their own container, which keeps SWT from grouping them with
        // the incremental execution radios. Their initial selection follows
        // showDataMaskingIntegration.
        Button showDataMaskingOption = new Button(dataMaskingSectionContainer, SWT.RADIO);
        showDataMaskingOption.setText("Show Data Masking options");
        showDataMaskingOption.setSelection(this.showDataMaskingIntegration);
        Button hideDataMaskingOption = new Button(dataMaskingSectionContainer, SWT.RADIO);
        hideDataMaskingOption.setText("Hide Data Masking options");
        hideDataMaskingOption.setSelection(!this.showDataMaskingIntegration);
        showDataMaskingOption.addSelectionListener(new ShowDataMaskingListener(this));
        hideDataMaskingOption.addSelectionListener(new HideDataMaskingListener(this));
        t3.utils.widgets.WidgetUtils.addSeparator(tab);
        Composite incrementalExecutionSectionContainer = new Composite(tab, SWT.NONE);
        incrementalExecutionSectionContainer.setLayout(t3.utils.widgets.GridLayoutBuilder.create().margins(0, 0).spacing(-1, 10).build());
        incrementalExecutionSectionContainer.setLayoutData(t3.utils.widgets.GridDataBuilder.create().grab(true, true).build());
        Label header2 = new Label(incrementalExecutionSectionContainer, SWT.NONE);
        header2.setText("Incremental Execution");
        header2.setFont(FontUtils.getFontForDisplay(FontKind.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
        // Same info box, shown when the PYLO feature is absent. The show and hide options below
        // are still built.
        if (!AppInfo.hasFeature(EditionFeature.PYLO)) {
            Group informationBar = new Group(incrementalExecutionSectionContainer, SWT.NONE);
            informationBar.setLayout(t3.utils.widgets.GridLayoutBuilder.create().equalWidth(false).build());
            informationBar.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
            Label informationIcon = new Label(informationBar, SWT.NONE);
            informationIcon.setText("");
            informationIcon.setImage(t3.utils.gui.icons.IconFactory.getImage(t3.utils.gui.icons.IconName.Info));
            informationIcon.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.FILL, SWT.TOP).build());
            Link link = new Link(informationBar, SWT.WRAP);
            link.setText("Incremental execution is an Ultimate-only feature. To learn more about our Ultimate license, get in touch with our Sales team at " + DocUrls.salesContact.email() + ".");
            t3.utils.widgets.WidgetUtils.configureLink(link);
            link.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.FILL, SWT.BEGINNING).grab(true, false).build());
        }

        Label description2 = new Label(incrementalExecutionSectionContainer, SWT.WRAP);
        description2.setText("Show Incremental Execution panel for each export unit. Having it hidden will disable the feature.");
        description2.setLayoutData(t3.utils.widgets.GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).build());
        Button showIncrementalExecutionOption = new Button(incrementalExecutionSectionContainer, SWT.RADIO);
        showIncrementalExecutionOption.setText("Show Incremental Execution");
        showIncrementalExecutionOption.setSelection(this.showIncrementalExecutionOptions);
        Button hideIncrementalExecutionOption = new Button(incrementalExecutionSectionContainer, SWT.RADIO);
        hideIncrementalExecutionOption.setText("Hide Incremental Execution");
        hideIncrementalExecutionOption.setSelection(!this.showIncrementalExecutionOptions);
        showIncrementalExecutionOption.addSelectionListener(new ShowIncrementalListener(this));
        // Unlike the show listener, which gets only the dialog, the hide listener is also given
        // both radio buttons.
        hideIncrementalExecutionOption.addSelectionListener(new IncrementalToggleListener(this, hideIncrementalExecutionOption, showIncrementalExecutionOption));
        return tab;
    }

    /**
     * The size is fixed. configureShell still sets a scaled minimum size.
     */
    protected boolean isResizable() {
        return false;
    }

    /**
     * Reads only fields, not widgets, so it still works after the dialog has closed and its
     * widgets are disposed.
     */
    public t3.utils.export.ExportSettings getExportSettings() {
        return new t3.utils.export.ExportSettings(this.defaultPath, this.invalidCharReplacement, this.disableCursorTimeout, this.defaultFilePlaceholder, this.showIncrementalExecutionOptions, this.targetUpdateMode, this.showDataMaskingIntegration);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        // The minimum of 475 by 675 goes through the WidgetUtils scaling helpers before being
        // applied.
        newShell.setMinimumSize(t3.utils.widgets.WidgetUtils.scaleWidth(475), t3.utils.widgets.WidgetUtils.scaleHeight(675));
    }

    /**
     * Returns false when the file-name field is disposed or the path is null, and true for an
     * empty path. Any other path must not be blank, end with a dot or space, contain invalid
     * characters or contain a reserved word. For example, "" passes, "  " fails as blank, and
     * "report." fails on the trailing dot. The trailing dot and space checks run on every
     * platform.
     */
    final boolean isValidPath(String path) {
        if (!t3.utils.widgets.WidgetUtils.isDisposed(this.fileNameText) && path != null) {
            if (path.isEmpty()) {
                return true;
            } else {
                return !path.isBlank() && !path.endsWith(".") && !path.endsWith(" ") && !FileNameRules.containsInvalidChars(path) && !FileNameRules.hasReservedWord(path);
            }
        } else {
            return false;
        }
    }

    /**
     * Setting the selection to a single offset equal to the text length leaves an empty selection,
     * which places the caret after the last character.
     */
    final void moveCaretToEnd() {
        this.fileNameText.setSelection(this.fileNameText.getText().length());
    }

    /**
     * Both buttons follow one rule. For example, an invalid folder disables both even when
     * controlsEnabled is true. Nothing is changed if either button is disposed.
     */
    final void updateButtonStates() {
        if (!t3.utils.widgets.WidgetUtils.isDisposed(this.setDefaultButton) && !t3.utils.widgets.WidgetUtils.isDisposed(this.okButton)) {
            this.setDefaultButton.setEnabled(this.targetFolderPicker.isValid() && this.controlsEnabled);
            this.okButton.setEnabled(this.targetFolderPicker.isValid() && this.controlsEnabled);
        }
    }

    /**
     * On Windows the text lists the invalid characters and then the trailing space or dot,
     * all-whitespace and reserved-word rules. Elsewhere it lists only the invalid characters and
     * the whitespace rule.
     */
    private String buildPathRules() {
        String invalidCharsDesc = FileNameRules.getInvalidChars() + "\n";
        return Platform.isWindows() ? "The path can't contain any of the following characters: " + invalidCharsDesc + "The path can't contain ended with space or dot\nThe path can't consist of whitespace(s)\nThe path can't contain any OS reserved words\n" : "The path can't contain any of the following characters: " + invalidCharsDesc + "The path can't consist of whitespace(s)";
    }
}
