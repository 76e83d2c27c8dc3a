/*
 * Builds a scrolling preferences page for theme, date display, tab behaviour, the connection tree,
 * the editor font and tab width, global toolbar icons, and limits for the table, tree and JSON
 * views. Stored values live in the AppSettings singleton and in GlobalToolbar. buildControls
 * creates five sections in a fixed order and then calls loadSettings, which first runs
 * updateVisibility to show or hide edition-dependent controls and then copies stored values into
 * the widgets. Most captions are registered with the base class as text-control pairs through add.
 * The four edition-dependent pairs are kept in labeledControls so updateVisibility can add or
 * remove them. applyChanges writes widget values back, stopping with a ValidationResult at the
 * first invalid numeric field and returning null when all pass.
 */
package t3.utils.gui.collection;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import eldanex.gui.GlobalToolbar;
import eldanex.gui.IconSize;
import app.utils.AppInfo;
import app.utils.EditionFeature;
import app.utils.Platform;
import app.utils.ToggleState;
import app.utils.docsview.SortOrder;
import app.utils.gui.AuthModeCombo;
import app.utils.gui.FontKind;
import app.utils.gui.FontUtils;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.preferences.ActionDispatcher;
import t3.utils.gui.preferences.PreferencePageBase;
import t3.utils.gui.preferences.ValidationResult;
import t3.utils.gui.theming.Theme2;
import app.utils.uuid.AppSettings;
import app.utils.uuid.DateDisplayFormat;
import app.utils.uuid.DefaultView;
import app.utils.uuid.ToolbarSetting;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.QueryToggleButton;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

/**
 * Overrides the PreferencePageBase hooks buildControls, hasChanges, applyChanges,
 * applyIconSettings, loadSettings and restoreDefaults. Every widget field is null until
 * buildControls has run, so the other hooks must only be called after it.
 */
public class ViewPreferencesPage extends PreferencePageBase {
    /**
     * Declared as Composite but always holds a ScrolledComposite, so buildControls casts it back
     * to set content and minimum size. updateVisibility lays it out again after rows are hidden or
     * shown.
     */
    private Composite scrollArea;
    /**
     * The single child of the scrolled area that holds every section; its preferred size, taken
     * once all sections exist, becomes the scroll minimum.
     */
    private Composite contentHolder;

    private Combo defaultViewCombo;
    private Combo timeZoneCombo;
    private Combo dateFormatCombo;
    /**
     * Offers only Natural and Alphabetical; applyChanges stores whether Alphabetical is chosen as
     * a boolean.
     */
    private AuthModeCombo keyOrderSelector;
    private Text displayedRowsField;
    private Text maxColumnsField;
    private Text pageSizeField;
    private Text childNodeCountField;
    /**
     * Its selection is the only value hasChanges compares against the stored theme.
     */
    private AuthModeCombo    themeSelector;
    /**
     * The font chosen on the page but not yet saved; it is set at build time, replaced in
     * loadSettings, and written to FontUtils and AppSettings in applyChanges.
     */
    FontData    editorFont;
    private org.eclipse.swt.widgets.Spinner tabWidthSpinner;
    private Button      showDatabaseTabsCheckbox;
    private Button      autoCloseBracketsCheckbox;
    private Button      showEmbeddedFieldsCheckbox;
    /**
     * Set through ToggleState rather than a boolean selection; each state change is broadcast
     * through ActionDispatcher.
     */
    private QueryToggleButton      sessionRestoreCheckbox;
    private Button      visualQueryBuilderCheckbox;
    private Button      multipleTabsCheckbox;
    private Button      showFunctionsCheckbox;
    private Button      showUsersCheckbox;
    private Button      showRolesCheckbox;
    private Button trackActiveTabCheckbox;
    private Button      showLabelsCheckbox;
    /**
     * largeIconsRadio, smallIconsRadio and noIconsRadio share one parent, so SWT keeps at most one
     * of them selected; applyIconSettings maps whichever is selected to an IconSize.
     */
    private Button      largeIconsRadio;
    private Button      smallIconsRadio;
    private Button      noIconsRadio;
    private Button autoExpandCheckbox;
    /**
     * Shows a shortened description of editorFont, refreshed by updateFontButtonText.
     */
    Button    fontButton;
    private Composite defaultViewGroup;

    private Composite sessionGroup;
    /**
     * Holds exactly four caption-control pairs (default view, embedded fields, session restore,
     * visual query builder). They are kept out of add at build time so updateVisibility can
     * register or unregister them depending on the edition.
     */
    private List<Pair<String, Control>> labeledControls = new ArrayList<>();

    /**
     * Combo entries for the date display time zone, in display order; index 0 is the local zone
     * and doubles as the default. The combo is filled from this array in order, so combo index i
     * always equals array index i, which loadSettings relies on when it restores a stored name.
     */
    public static final String[] timeZoneNames = {"Local Time Zone", "-12:00", "-11:00", "-10:00", "-09:30", "-09:00", "-08:00", "-07:00", "-06:00", "-05:00", "-04:30", "-04:00", "-03:30", "-03:00", "-02:00", "-01:00", "UTC", "+01:00", "+02:00", "+03:00", "+03:30", "+04:00", "+04:30", "+05:00", "+05:30", "+05:45", "+06:00", "+06:30", "+07:00", "+08:00", "+08:45", "+09:00", "+09:30", "+10:00", "+10:30", "+11:00", "+11:30", "+12:00", "+12:45", "+13:00", "+14:00"};

    public ViewPreferencesPage(Composite parent) {
        super(parent);
    }

    @Override
    protected void buildControls(Composite contentArea) {
        // Only vertical scrolling is requested; horizontal expansion is switched on once the
        // content is set, so content tracks the page width.
        scrollArea = new ScrolledComposite(contentArea, SWT.V_SCROLL);
        scrollArea.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).build());

        contentHolder = new Composite(scrollArea, SWT.NONE);
        contentHolder.setLayout(GridLayoutBuilder.defaults().spacing(25, 0).margins(-1, 10).build());
        scrollArea.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        // The call order fixes the on-screen order of the sections, with a separator between each
        // pair.
        buildThemeSection(contentHolder);
        WidgetUtils.addSeparator(contentHolder);
        buildConnectionsSection(contentHolder);
        WidgetUtils.addSeparator(contentHolder);
        buildEditorSection(contentHolder);
        WidgetUtils.addSeparator(contentHolder);
        buildToolbarSection(contentHolder);
        WidgetUtils.addSeparator(contentHolder);
        buildViewsSection(contentHolder);

        ((ScrolledComposite) scrollArea).setContent(contentHolder);
        ((ScrolledComposite) scrollArea).setExpandHorizontal(true);
        ((ScrolledComposite) scrollArea).setExpandVertical(true);
        ((ScrolledComposite) scrollArea).setMinSize(contentHolder.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        // Runs last because loadSettings and updateVisibility dereference widgets from every
        // section; calling it earlier would hit null fields.
        loadSettings();
    }



    /**
     * Builds the theme row, the default-view row, the time zone and date format rows, and a
     * two-column block of tab and session checkboxes. Only the default-view label and three of
     * those checkboxes go to labeledControls; everything else is registered at once through add.
     */
    private void buildThemeSection(Composite contentHolder) {
        Composite holder = new Composite(contentHolder, SWT.NONE);
        holder.setLayout(GridLayoutBuilder.defaults().margins(-1, 5).build());
        holder.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        Composite row = new Composite(holder, SWT.NONE);
        row.setLayout(GridLayoutBuilder.defaults().numColumns(3).equalWidth(false).margins(5, -1).spacing(5, 5).build());
        row.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        // Each add lambda creates its control and returns the caption with that control, so the
        // base class receives the same text that is shown.
        add(() -> {
            final Label comp = new Label(row, SWT.NONE);
            final String text = "Theme:";
            comp.setText(text);
            return new Pair<>(text, comp);
        });

        // Lists every Theme2 value, preselects the stored theme and labels each entry with its
        // getName.
        themeSelector = new AuthModeCombo(row, new ArrayList<>(Arrays.asList(Theme2.values())), AppSettings.getInstance().getTheme(), (Function<Theme2, String>) Theme2::getName);

        themeSelector.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
        // Fills the third grid column so the combo does not stretch across the row.
        WidgetUtils.addSpacer(row);
        
        // The combo in this group is left empty here; updateVisibility fills it because its items
        // depend on edition features.
        defaultViewGroup = new Composite(holder, SWT.NONE);
        defaultViewGroup.setLayout(GridLayoutBuilder.defaults().numColumns(2).equalWidth(false).margins(5, -1).spacing(5, 5).build());
        defaultViewGroup.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        final Label label = new Label(defaultViewGroup, SWT.NONE);
        final String text = "Default view when opening a collection:";
        label.setText(text);
        // Goes into labeledControls instead of through add, because the group may be hidden by
        // edition.
        labeledControls.add(new Pair<>(text, label));

        defaultViewCombo = (Combo) WidgetFactory.COMBO.create(defaultViewGroup);
        defaultViewCombo.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).build());

        final Composite timeZoneRow = new Composite(holder, SWT.NONE);
        timeZoneRow.setLayout(GridLayoutBuilder.defaults().numColumns(2).equalWidth(false).margins(5, -1).spacing(5, 5).build());
        timeZoneRow.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        add(() -> {
            final Label comp = new Label(timeZoneRow, SWT.NONE);
            final String text1 = "Local time zone to display date values in:";
            comp.setText(text1);
            return new Pair<>(text1, comp);
        });

        timeZoneCombo = (Combo) WidgetFactory.COMBO.create(timeZoneRow);
        timeZoneCombo.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).build());

        // Filling in array order keeps combo indices aligned with timeZoneNames, so a stored name
        // found at index i can be selected with select(i).
        for (String timeZoneName : timeZoneNames) {
            timeZoneCombo.add(timeZoneName);
        }
        // Index 0 is the local time zone; it stays selected when loadSettings finds no exact match
        // for the stored name.
        timeZoneCombo.select(0);

        final Composite dateFormatRow = new Composite(holder, SWT.NONE);
        dateFormatRow.setLayout(GridLayoutBuilder.defaults().numColumns(2).equalWidth(false).margins(5, -1).spacing(5, 5).build());
        dateFormatRow.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        add(() -> {
            final Label comp = new Label(dateFormatRow, SWT.NONE);
            final String text12 = "Format to display date value in:";
            comp.setText(text12);
            return new Pair<>(text12, comp);
        });

        dateFormatCombo = (Combo) WidgetFactory.COMBO.create(dateFormatRow);
        dateFormatCombo.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).build());
        // Item order matters: applyChanges treats index 0 as ISO and any other index as the
        // current locale, and loadSettings maps back the same way.
        dateFormatCombo.add("ISO Date Format");
        dateFormatCombo.add("Default Locale");

        final Composite databaseTabsHolder = new Composite(holder, SWT.NONE);
        databaseTabsHolder.setLayout(GridLayoutBuilder.defaults().numColumns(2).margins(30, 10).spacing(5, 5).extendedMargins(0, 0, 0, 10).build());
        databaseTabsHolder.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        // The checkboxes below share a two-column grid, so they flow two per row in creation
        // order.
        add(() -> {
            showDatabaseTabsCheckbox = new Button(databaseTabsHolder, SWT.CHECK);
            final String text13 = "Always show database in tabs";
            showDatabaseTabsCheckbox.setText(text13);
            showDatabaseTabsCheckbox.setLayoutData(GridDataBuilder.swtDefaults().build());
            return new Pair<>(text13, showDatabaseTabsCheckbox);
        });

        add(() -> {
            autoCloseBracketsCheckbox = new Button(databaseTabsHolder, SWT.CHECK);
            final String text1 = "Auto-complete bracket pairs";
            autoCloseBracketsCheckbox.setText(text1);
            autoCloseBracketsCheckbox.setLayoutData(GridDataBuilder.swtDefaults().build());
            return new Pair<>(text1, autoCloseBracketsCheckbox);
        });

        // Built outside add because this control goes into labeledControls and is shown only for
        // non-free editions.
        showEmbeddedFieldsCheckbox = new Button(databaseTabsHolder, SWT.CHECK);
        final String text14 = "Show all embedded fields in table view";
        showEmbeddedFieldsCheckbox.setText(text14);
        showEmbeddedFieldsCheckbox.setLayoutData(GridDataBuilder.swtDefaults().build());
        showEmbeddedFieldsCheckbox.addSelectionListener(new ExpandEmbeddedFieldsListener(this, databaseTabsHolder));
        labeledControls.add(new Pair<>(text14, showEmbeddedFieldsCheckbox));

        // Wraps the session restore toggle in its own composite so updateVisibility can exclude it
        // from the grid as one cell.
        sessionGroup = new Composite(databaseTabsHolder, SWT.NONE);
        sessionGroup.setLayout(GridLayoutBuilder.defaults().numColumns(1).equalWidth(false).margins(5, -1).spacing(0, 5).build());
        sessionGroup.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        sessionRestoreCheckbox = new QueryToggleButton(sessionGroup);
        // Only on Linux does this toggle get an extra margin of 8; elsewhere it is 0.
        sessionRestoreCheckbox.setLayout(GridLayoutBuilder.defaults().spacing(0, 0).extendedMargins(0, Platform.isLinux() ? 8 : 0, 0, 0).margins(0, 0).numColumns(1).build());
        sessionRestoreCheckbox.setLayoutData(GridDataBuilder.fillDefaults().build());
        final String text3 = "Enable session restore";
        sessionRestoreCheckbox.getButton().setText(text3);
        // Every state change, user-made or not, fires the onSessionRestoreEnabled action with the
        // toggle as its argument.
        sessionRestoreCheckbox.addStateListener((Consumer<ToggleState>) toggle -> ActionDispatcher.getInstance().fire("onSessionRestoreEnabled", sessionRestoreCheckbox));
        labeledControls.add(new Pair<>(text3, sessionRestoreCheckbox));

        visualQueryBuilderCheckbox = new Button(databaseTabsHolder, SWT.CHECK);
        final String text2 = "Open Visual query builder in new Collection Tab";
        visualQueryBuilderCheckbox.setText(text2);
        labeledControls.add(new Pair<>(text2, visualQueryBuilderCheckbox));

        add(() -> {
            multipleTabsCheckbox = new Button(databaseTabsHolder, SWT.CHECK);
            final String text15 = "Allow multiple tabs per collection";
            multipleTabsCheckbox.setText(text15);
            return new Pair<>(text15, multipleTabsCheckbox);
        });
    }
    
    /**
     * Shows the default-view group, embedded-fields checkbox, session group and visual query
     * builder checkbox only when the edition is not free. For each, GridData.exclude drops it from
     * the layout's size computation so no blank gap remains, and setVisible hides it. In the
     * advanced case it also rebuilds the default-view combo and loads those four controls' stored
     * values.
     */
    public void updateVisibility() {
        boolean showAdvanced = !AppInfo.getInstance().isFreeEdition();

        ((GridData) defaultViewGroup.getLayoutData()).exclude = !showAdvanced;
        defaultViewGroup.setVisible(showAdvanced);

        ((GridData) showEmbeddedFieldsCheckbox.getLayoutData()).exclude = !showAdvanced;
        showEmbeddedFieldsCheckbox.setVisible(showAdvanced);

        showEmbeddedFieldsCheckbox.setEnabled(AppInfo.hasFeature(EditionFeature.SESSION_RESTORE));

        ((GridData) sessionGroup.getLayoutData()).exclude = !showAdvanced;
        sessionGroup.setVisible(showAdvanced);

        ((GridData) visualQueryBuilderCheckbox.getLayoutData()).exclude = !showAdvanced;
        visualQueryBuilderCheckbox.setVisible(showAdvanced);

        if (showAdvanced) {
            // i counts only the views that were added, so selected is a combo index, not an enum
            // ordinal. Example: with values V0, V1, V2 where V1's feature is missing, V2 sits at
            // combo index 1, and a stored V2 yields selected = 1.
            int i = 0;
            int selected = -1;
            // Items are cleared first because this method runs on every loadSettings call; without
            // removeAll the list would grow each time.
            defaultViewCombo.removeAll();
            for (DefaultView fv : DefaultView.values()) {
                if (AppInfo.hasFeature(fv.getAppFeature())) {
                    defaultViewCombo.add(fv.toString());
                    if (fv == AppSettings.getInstance().getDefaultCollectionViewType()) {
                        selected = i;
                    }
                    i++;
                }
            }
            // With one available view there is no choice to make, so it is selected and the combo
            // is disabled.
            if (defaultViewCombo.getItemCount() == 1) {
                defaultViewCombo.select(0);
                defaultViewCombo.setEnabled(false);
            } else {
                // selected stays -1 when the stored view is not among the added items; SWT ignores
                // an out-of-range index, so nothing is selected then.
                defaultViewCombo.select(selected);
            }

            // Lays the group out again because new items can change the combo's preferred width.
            defaultViewGroup.layout(true, true);

            showEmbeddedFieldsCheckbox.setSelection(AppSettings.getInstance().isExpandEmbeddedFieldsTableView());

            // No stored choice yet: session restore defaults to on where the edition supports it
            if (AppSettings.getInstance().getSaveApplicationState() == null && AppInfo.hasFeature(EditionFeature.SESSION_RESTORE)) {
                sessionRestoreCheckbox.setState(ToggleState.TRUE);
            } else {
                // Uses the stored Boolean whenever it is non-null, or when the edition lacks
                // session restore.
                sessionRestoreCheckbox.setState(ToggleState.fromBoolean(AppSettings.getInstance().getSaveApplicationState()));
            }

            visualQueryBuilderCheckbox.setSelection(AppSettings.getInstance().isAutoOpenVQB());

            // Registers the four advanced pairs with the base class only when their controls are
            // visible; the else branch unregisters them.
            for (Pair<String, Control> nc : labeledControls) {
                add(() -> nc);
            }

        } else {
            for (Pair<String, Control> nc : labeledControls) {
                remove(() -> nc);
            }
        }

        // Laying out all descendants of the scroll area makes the changed exclude flags take
        // effect throughout the page.
        scrollArea.layout(true, true);
    }

    /**
     * Builds the bold connections heading and the connection tree checkboxes; all captions are
     * registered through add.
     */
    private void buildConnectionsSection(Composite contentHolder) {

        Composite holder = new Composite(contentHolder, SWT.NONE);
        holder.setLayout(GridLayoutBuilder.defaults().margins(-1, 5).build());
        holder.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        final Composite headerRow = new Composite(holder, SWT.NONE);
        headerRow.setLayout(GridLayoutBuilder.defaults().spacing(5, 5).build());
        headerRow.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(2, 1).build());

        add(() -> {
            final Label label = new Label(headerRow, SWT.NONE);
            label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
            final String text = "Open connections pane";
            label.setText(text);
            return new Pair<>(text, label);
        });


        final Composite row = new Composite(holder, SWT.NONE);
        row.setLayout(GridLayoutBuilder.defaults().numColumns(1).margins(-1, 10).spacing(5, 5).extendedMargins(0, 0, 0, 10).build());
        row.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        add(() -> {
            showFunctionsCheckbox = new Button(row, SWT.CHECK);
            final String text = "Show stored functions in the \"Open Connections\" tree";
            showFunctionsCheckbox.setText(text);
            showFunctionsCheckbox.setLayoutData(GridDataBuilder.swtDefaults().build());
            return new Pair<>(text, showFunctionsCheckbox);
        });
        
        // The users and roles checkboxes are created only when the stored GlobalToolbar toolbar
        // setting equals "A". Otherwise both fields stay null, which is why applyChanges and
        // loadSettings check them for null before use.
        if (AppSettings.getInstance().getToolbarSetting(ToolbarSetting.GlobalToolbar).equals("A"))  {
        	add(() -> {
        		showUsersCheckbox = new Button(row, SWT.CHECK);
        		final String text = "Show users in the \"Open Connections\" tree";
        		showUsersCheckbox.setText(text);
        		return new Pair<>(text, showUsersCheckbox);
        	});
        	
        	add(() -> {
        		showRolesCheckbox = new Button(row, SWT.CHECK);
        		final String text = "Show roles in the \"Open Connections\" tree";
        		showRolesCheckbox.setText(text);
        		return new Pair<>(text, showRolesCheckbox);
        	});
        }

        add(() -> {
            trackActiveTabCheckbox = new Button(row, SWT.CHECK);
            final String text = "Track active tab path in connection tree";
            trackActiveTabCheckbox.setText(text);
            trackActiveTabCheckbox.setLayoutData(GridDataBuilder.swtDefaults().build());
            return new Pair<>(text, trackActiveTabCheckbox);
        });
    }

    /**
     * Builds the editor heading, a font row with a chooser button and a reset button, and a
     * tab-width spinner.
     */
    private void buildEditorSection(Composite contentHolder) {
        Composite holder = new Composite(contentHolder, SWT.NONE);
        holder.setLayout(GridLayoutBuilder.defaults().margins(88, 0).extendedMargins(0, 0, 0, 10).numColumns(2).equalWidth(true).build());
        holder.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        final Composite headerRow = new Composite(holder, SWT.NONE);
        headerRow.setLayout(GridLayoutBuilder.defaults().spacing(5, 5).build());
        headerRow.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(2, 1).build());

        add(() -> {
            final Label label = new Label(headerRow, SWT.NONE);
            label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
            final String text1 = "Editor";
            label.setText(text1);
            return new Pair<>(text1, label);
        });

        final Composite row = new Composite(holder, SWT.NONE);
        row.setLayout(GridLayoutBuilder.defaults().margins(5, -1).spacing(5, 5).numColumns(3).build());
        row.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        add(() -> {
            final Label comp = new Label(row, SWT.NONE);
            final String text13 = "Font:";
            comp.setText(text13);
            return new Pair<>(text13, comp);
        });

        fontButton = new Button(row, SWT.PUSH);
        // The button's width hint is 130 on Windows and 170 on other platforms.
        fontButton.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).hint(Platform.isWindows() ? 130 : 170, -1).grab(true, false).build());
        // Takes the first FontData of the editor font for this display as the pending choice;
        // applyChanges persists whatever this field holds at that time.
        editorFont = FontUtils.getFontForDisplay(FontKind.EDITOR_FONT, row.getShell().getDisplay()).getFontData()[0];
        updateFontButtonText(editorFont, fontButton);
        // The listener receives the page and the row, so it can reach editorFont and
        // updateFontButtonText, which are package-private or final.
        fontButton.addSelectionListener(new FontButtonListener(this, row));

        // The reset handler receives the page itself.
        final Button resetButton = new Button(row, SWT.PUSH);
        resetButton.setText("Reset to default");
        resetButton.addSelectionListener(new EditorFontSelectionAdapter(this));

        final Composite tabWidthRow = new Composite(holder, SWT.NONE);
        tabWidthRow.setLayout(GridLayoutBuilder.defaults().margins(5, -1).spacing(5, 5).numColumns(2).build());
        tabWidthRow.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).build());

        add(() -> {
            final Label comp = new Label(tabWidthRow, SWT.NONE);
            final String text12 = "Tab width:";
            comp.setText(text12);
            return new Pair<>(text12, comp);
        });

        tabWidthSpinner = new org.eclipse.swt.widgets.Spinner(tabWidthRow, SWT.BORDER);
        tabWidthSpinner.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).hint(20, -1).build());
        // The range is 1 to 100; the initial 1 is replaced with the stored width in loadSettings,
        // and SWT adjusts an out-of-range selection to fit within these bounds.
        tabWidthSpinner.setMinimum(1);
        tabWidthSpinner.setMaximum(100);
        tabWidthSpinner.setSelection(1);
        tabWidthSpinner.setIncrement(1);
    }

    /**
     * Builds the toolbar heading, three mutually exclusive icon-size radios and a labels checkbox,
     * each preselected from GlobalToolbar's current state.
     */
    private void buildToolbarSection(Composite contentHolder) {

        Composite holder = new Composite(contentHolder, SWT.NONE);
        holder.setLayout(GridLayoutBuilder.defaults().build());
        holder.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        final Composite headerRow = new Composite(holder, SWT.NONE);
        headerRow.setLayout(GridLayoutBuilder.defaults().spacing(5, 5).build());
        headerRow.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        add(() -> {
            final Label comp = new Label(headerRow, SWT.NONE);
            comp.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
            final String text = "Global toolbar and connection managers";
            comp.setText(text);
            return new Pair<>(text, comp);
        });

        final Composite radioRow = new Composite(holder, SWT.NONE);
        radioRow.setLayout(GridLayoutBuilder.defaults().margins(10, 10).spacing(5, 5).numColumns(3).build());
        radioRow.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        add(() -> {
            largeIconsRadio = new Button(radioRow, SWT.RADIO);
            final String text = "Show large icons";
            // Each radio starts selected only if GlobalToolbar's current size equals its own, so
            // at most one starts selected.
            largeIconsRadio.setSelection(GlobalToolbar.getIconSize().equals(IconSize.LARGE_ICONS));
            largeIconsRadio.setText(text);
            return new Pair<>(text, largeIconsRadio);
        });

        add(() -> {
            smallIconsRadio = new Button(radioRow, SWT.RADIO);
            final String text = "Show small icons";
            smallIconsRadio.setSelection(GlobalToolbar.getIconSize().equals(IconSize.SMALL_ICONS));
            smallIconsRadio.setText(text);
            return new Pair<>(text, smallIconsRadio);
        });

        add(() -> {
            noIconsRadio = new Button(radioRow, SWT.RADIO);
            final String text = "Don't show icons";
            noIconsRadio.setSelection(GlobalToolbar.getIconSize().equals(IconSize.NO_ICONS));
            noIconsRadio.addSelectionListener(new PrimaryActionListener(this));
            noIconsRadio.setText(text);
            return new Pair<>(text, noIconsRadio);
        });

        add(() -> {
            showLabelsCheckbox = new Button(radioRow, SWT.CHECK);
            final String text = "Show labels";
            showLabelsCheckbox.addSelectionListener(new PrimaryActionListener(this));
            showLabelsCheckbox.setSelection(GlobalToolbar.areLabelsShown());
            showLabelsCheckbox.setText(text);
            // Called in the last lambda because it reads both noIconsRadio and showLabelsCheckbox;
            // any earlier, showLabelsCheckbox would still be null.
            syncIconLabelControls();
            return new Pair<>(text, showLabelsCheckbox);
        });
    }

    /**
     * Keeps the icon and label controls from ending up with neither icons nor labels. Example:
     * with no icons selected, labels are forced on and the checkbox is disabled. With labels
     * unchecked while icons are shown, the no-icons radio is disabled.
     */
    final void syncIconLabelControls() {
        showLabelsCheckbox.setEnabled(!noIconsRadio.getSelection());
        if (noIconsRadio.getSelection()) {
            showLabelsCheckbox.setSelection(true);
        }
        // Reads the labels state after the forced check above, so when no icons are selected this
        // radio stays enabled.
        noIconsRadio.setEnabled(showLabelsCheckbox.getSelection());
    }


    /**
     * Builds the views heading, the default key order row, three numeric text rows and the
     * auto-expand checkbox; the numeric fields are checked only when changes are applied.
     */
    private void buildViewsSection(Composite contentHolder) {
        Composite holder = new Composite(contentHolder, SWT.NONE);
        holder.setLayout(GridLayoutBuilder.defaults().margins(-1, 5).build());
        holder.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        final Composite headerRow = new Composite(holder, SWT.NONE);
        headerRow.setLayout(GridLayoutBuilder.defaults().spacing(5, 5).build());
        headerRow.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(2, 1).build());

        add(() -> {
            final Label comp = new Label(headerRow, SWT.NONE);
            comp.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
            final String text = "Table, Tree and JSON views";
            comp.setText(text);
            return new Pair<>(text, comp);
        });

        final Composite row = new Composite(holder, SWT.NONE);
        row.setLayout(GridLayoutBuilder.defaults().numColumns(2).equalWidth(false).margins(5, -1).spacing(5, 5).build());
        row.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        add(() -> {
            final Label comp = new Label(row, SWT.NONE);
            final String text1 = "Default key order (Tree and Table views):";
            comp.setText(text1);
            return new Pair<>(text1, comp);
        });

        // Starts from the global sort order; loadSettings later selects the order stored in
        // AppSettings.
        keyOrderSelector = new AuthModeCombo(row, Arrays.asList(SortOrder.Natural, SortOrder.Alphabetical), SortOrder.getGlobal(), (Function<SortOrder, String>) SortOrder::toString);
        keyOrderSelector.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.TOP).grab(true, false).build());

        keyOrderSelector.addChangeListener((Consumer<SortOrder>) order -> {
            // Selections made in code, such as the one in loadSettings, return here without
            // opening the dialog.
            if (!keyOrderSelector.isUserSelection()) {
                return;
            }

            // Opens an informational dialog with a single OK button, keyed by a preference name so
            // the remembered-choice mechanism can track it.
            Dialogs.openRememberedChoice(contentHolder.getShell(), "Default key order",
                    "This changes how Table and Tree views behave by default.\nViews which are manually set will not be affected by this change.\n\nTo apply the default order to a specific view:\n1. Open it\n2. Click the cog wheel and select 'Show keys in default order'",
                    2, "PropertiesDialog_sort_keys_alphabetically_by_default", new String[]{IDialogConstants.OK_LABEL}, 0, -1);
        });

    final Composite maxColumnsRow = new Composite(holder, SWT.NONE);
        maxColumnsRow.setLayout(GridLayoutBuilder.defaults().numColumns(2).equalWidth(false).margins(5, -1).spacing(5, 5).build());
        maxColumnsRow.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        add(() -> {
            final Label comp = new Label(maxColumnsRow, SWT.NONE);
            final String text1 = "Max number of columns displayed at once (Table view):";
            comp.setText(text1);
            return new Pair<>(text1, comp);
        });
        // Free text, not a spinner, so any input is accepted here and rejected only in
        // validateMaxColumns when changes are applied.
        maxColumnsField = (Text) WidgetFactory.TEXT.create(maxColumnsRow);
        maxColumnsField.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).hint(60, -1).grab(true, false).build());

        final Composite pageSizeRow = new Composite(holder, SWT.NONE);
        pageSizeRow.setLayout(GridLayoutBuilder.defaults().numColumns(2).equalWidth(false).margins(5, -1).spacing(5, 5).build());
        pageSizeRow.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        add(() -> {
            final Label comp = new Label(pageSizeRow, SWT.NONE);
            final String text = "Initial page size when showing result documents (Table, Tree and JSON views):";
            comp.setText(text);
            return new Pair<>(text, comp);
        });

        pageSizeField = (Text) WidgetFactory.TEXT.create(pageSizeRow);
        pageSizeField.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).hint(60, -1).grab(true, false).build());

        final Composite childnodeRow = new Composite(holder, SWT.NONE);
        childnodeRow.setLayout(GridLayoutBuilder.defaults().numColumns(2).equalWidth(false).margins(5, -1).spacing(5, 5).build());
        childnodeRow.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

        add(() -> {
            final Label comp = new Label(childnodeRow, SWT.NONE);
            final String text = "Initial number of child nodes to load when expanding a node (Tree view):";
            comp.setText(text);
            return new Pair<>(text, comp);
        });

        childNodeCountField = (Text) WidgetFactory.TEXT.create(childnodeRow);
        childNodeCountField.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).hint(60, -1).grab(true, false).build());

        add(() -> {
            final String text = "Auto-expand first document (Tree view)";

            // Parented directly to the section holder, not to a row, and indented 5 to line up
            // with the rows' margin.
            autoExpandCheckbox = new Button(holder, SWT.CHECK);
            autoExpandCheckbox.setText(text);
            autoExpandCheckbox.setLayoutData(GridDataBuilder.swtDefaults().indent(5, 0).build());
            return new Pair<>(text, autoExpandCheckbox);
        });
    }

    /**
     * Formats the button text as name, style in parentheses, and height. The four SWT style
     * combinations map to names; any other style value leaves the style part empty.
     */
    final void updateFontButtonText(FontData fontData, Button fontButton) {
        String fontStyle = "";
        switch (fontData.getStyle()) {
            case SWT.NORMAL:
                fontStyle = "(Regular)";
                break;
            case SWT.BOLD:
                fontStyle = "(Bold)";
                break;
            case SWT.ITALIC:
                fontStyle = "(Italic)";
                break;
            case SWT.BOLD | SWT.ITALIC:
                fontStyle = "(Bold Italic)";
                break;
        }
        String fontText = fontData.getName() + " " + fontStyle + " - " + fontData.getHeight();
        // Longer texts are cut to 20 characters plus "...", 23 in total. Example: an 11-character
        // name with "(Regular)" and height 12 gives 11+1+9+3+2 = 26 characters, so it is
        // shortened.
        if (fontText.length() > 23) {
            fontText = fontText.substring(0, 20) + "...";
        }
        fontButton.setText(fontText);
    }

    /**
     * Returns a ValidationResult that names the rejected text and refocuses the field, or stores
     * the value and returns null. Storing is a side effect of a passing check.
     */
    private ValidationResult validateMaxColumns() {
        int noOfColumns = -1;
        try {
            // parseInt does not trim, so " 5" fails and leaves -1, and the error then quotes the
            // trimmed text '5'.
            noOfColumns = Integer.parseInt(maxColumnsField.getText());
        } catch (NumberFormatException e) {
        }

        // Catches non-numbers (still -1), zero and negatives alike; the message shows "empty" for
        // blank input.
        if (noOfColumns <= 0) {
            final String currentValue = Strings.nullToEmpty(maxColumnsField.getText()).trim();
            return new ValidationResult("Invalid Collection View Preference",
                    "The maximum number of columns to display in a table must be 1 or more. " +
                            "Currently, it is " + (currentValue.isEmpty() ? "empty" : ("'" + currentValue + "'")),
                    () -> maxColumnsField.setFocus());
        }

        AppSettings.getInstance().setNumColsDocsView(noOfColumns);
        return null;
    }

    /**
     * Returns true only for text that parses to a positive int and reads back identically.
     * Example: "007" parses to 7, but "7" differs from "007", so it is rejected; "+5" is rejected
     * the same way.
     */
    private boolean isPositiveInteger(String value) {
        int displayedRowsCount = -1;
        try {
            displayedRowsCount = Integer.parseInt(value);
        } catch (NumberFormatException e) {
        }
        boolean containsLetters = !Integer.toString(displayedRowsCount).equals(value);
        return (displayedRowsCount > 0) && !containsLetters;
    }


    /**
     * Same rule as validateMaxColumns: the value must parse to 1 or more, and on success it is
     * stored at once.
     */
    private ValidationResult validatePageSize() {
        int pageSize = -1;
        try {
            pageSize = Integer.parseInt(pageSizeField.getText());
        } catch (NumberFormatException e) {
        }

        if (pageSize <= 0) {
            final String currentValue = Strings.nullToEmpty(pageSizeField.getText()).trim();
            return new ValidationResult("Invalid Collection View Preference",
                    "The initial number of documents " +
                            "to load when opening a connection must be 1 or more. " + "Currently, it is " +
                            (currentValue.isEmpty() ? "empty" : ("'" + currentValue + "'")),
                    () -> pageSizeField.setFocus());
        }

        AppSettings.getInstance().setInitNumDocsInDocsView(pageSize);
        return null;
    }



    /**
     * Unlike the other checks, this one trims the text before parsing, so " 50 " passes.
     */
    private ValidationResult validateChildNodeCount() {
        // -100 marks unparsable input; it fails the check below just as 0 or 1 does.
        int childCount = -100;
        final String text = childNodeCountField.getText().trim();
        if (text.equals("-1")) {
            childCount = -1;
        } else {
            try {
                childCount = Integer.parseInt(text);
            } catch (NumberFormatException e) {}
        }

        // -1 is accepted as a special value besides counts of 2 or more
        if ((childCount <= 1) && (childCount != -1)) {
            // The message states only the 2-or-more rule, though -1 also passes.
            return new ValidationResult("Invalid Collection View Preference",
                    "The number of initially loaded child nodes " +
                            "in the tree view must be 2 or more. Currently, it is " +
                            (text.isEmpty() ? "empty" : ("'" + text + "'")),
                    () -> childNodeCountField.setFocus());
        }
        // Stores -1 or a count of 2 or more; both reach this line.
        AppSettings.getInstance().setNumChildrenTreeView(childCount);
        return null;
    }

    @Override
    protected boolean hasChanges() {
        // Compares only the theme; the other fields are not considered here.
        return !Objects.equals(themeSelector.getSelected(), AppSettings.getInstance().getTheme());
    }

    @Override
    protected ValidationResult applyChanges() {
        // The theme is stored before any validation, so it stays saved even when a later check
        // returns an error.
        final Theme2 selectedTheme = (Theme2) themeSelector.getSelected();
        AppSettings.getInstance().setTheme(selectedTheme);
        // The column limit is checked first; on failure nothing below runs, so only the theme has
        // been written.
        ValidationResult result = validateMaxColumns();
        if (result != null) {
            return result;
        }


        AppSettings.getInstance().setShowDbInCollectionsTab(showDatabaseTabsCheckbox.getSelection());
        AppSettings.getInstance().setShowFunctionsInConnectionTree(showFunctionsCheckbox.getSelection());
        
		if (showUsersCheckbox != null) {
			AppSettings.getInstance().setShowUsersInConnectionTree(showUsersCheckbox.getSelection());
		}
		
		if (showRolesCheckbox != null) {
			AppSettings.getInstance().setShowRolesInConnectionTree(showRolesCheckbox.getSelection());
		}

        // The pending font is applied through FontUtils, and its name, style and height are also
        // stored separately in AppSettings.
        FontUtils.setFont(FontKind.EDITOR_FONT, editorFont);
        AppSettings.getInstance().setEditorFontName(editorFont.getName());
        AppSettings.getInstance().setEditorFontStyle(editorFont.getStyle());
        AppSettings.getInstance().setEditorFontHeight(editorFont.getHeight());
        AppSettings.getInstance().setEditorTabWidth(tabWidthSpinner.getSelection());

        // Stores the visible combo text, either the local-zone entry or an offset like "+05:30",
        // which loadSettings matches back exactly.
        AppSettings.getInstance().setDateDisplayTimeZone(timeZoneCombo.getText());

        AppSettings.getInstance().setTrackOpenedCollection(trackActiveTabCheckbox.getSelection());

        // Free editions never write the four advanced settings, so their stored values remain as
        // they were.
        if (!AppInfo.getInstance().isFreeEdition()) {
            // Converts the combo's visible text back to a DefaultView.
            DefaultView selectedView = DefaultView.fromString(defaultViewCombo.getText());
            AppSettings.getInstance().setDefaultCollectionViewType(selectedView);

            AppSettings.getInstance().setExpandEmbeddedFieldsTableView(showEmbeddedFieldsCheckbox.getSelection());

            Boolean isRestoreSession = sessionRestoreCheckbox.getState().toBoolean();

            AppSettings.getInstance().setSaveApplicationState(isRestoreSession);

            AppSettings.getInstance().setAutoOpenVQB(visualQueryBuilderCheckbox.getSelection());
        }


        // Index 0 maps to ISO; index 1, or no selection at all (-1), maps to the current locale.
        if (dateFormatCombo.getSelectionIndex() == 0) {
            AppSettings.getInstance().setDateDisplayFormat(DateDisplayFormat.ISO);
        } else {
            AppSettings.getInstance().setDateDisplayFormat(DateDisplayFormat.CURRENT_LOCALE);
        }

        AppSettings.getInstance().setShowDbInCollectionsTab(showDatabaseTabsCheckbox.getSelection());
        AppSettings.getInstance().setAutoCompleteBracketPairs(autoCloseBracketsCheckbox.getSelection());
        AppSettings.getInstance().setAllowMultipleCollectionTabs(multipleTabsCheckbox.getSelection());
        AppSettings.getInstance().setShowFunctionsInConnectionTree(showFunctionsCheckbox.getSelection());
        AppSettings.getInstance().setEditorTabWidth(tabWidthSpinner.getSelection());
        AppSettings.getInstance().setKeysSortAlpha(keyOrderSelector.getSelected().equals(SortOrder.Alphabetical));

        // These two checks run after most settings have been written, so a failure here leaves
        // those earlier writes in place.
        result = validatePageSize();
        if (result != null) {
            return result;
        }

        result = validateChildNodeCount();
        if (result != null) {
            return result;
        }

        // Written last, only after every check has passed.
        AppSettings.getInstance().setAutoExpandFirstDoc(autoExpandCheckbox.getSelection());

        return null;
    }

    @Override
    protected ValidationResult applyIconSettings() {
        // The first selected radio in large, small, none order decides the size; if none is
        // selected, the icon size is left unchanged. The labels flag is written in every case.
        if (largeIconsRadio.getSelection()) {
            GlobalToolbar.setIconSize(IconSize.LARGE_ICONS);
        } else if (smallIconsRadio.getSelection()) {
            GlobalToolbar.setIconSize(IconSize.SMALL_ICONS);
        } else if (noIconsRadio.getSelection()) {
            GlobalToolbar.setIconSize(IconSize.NO_ICONS);
        }
        GlobalToolbar.setShowLabels(showLabelsCheckbox.getSelection());
        return null;
    }

    @Override
    protected void loadSettings() {
        // Runs first so the default-view combo is rebuilt and the advanced controls are set before
        // the shared fields are filled.
        updateVisibility();

        themeSelector.select(AppSettings.getInstance().getTheme());
        // Needs an exact string match with a timeZoneNames entry; with no match the combo keeps
        // its current selection, which is index 0 after build.
        for (int i = 0; i < timeZoneNames.length; i++) {
            if (AppSettings.getInstance().getDateDisplayTimeZone().equals(timeZoneNames[i])) {
                timeZoneCombo.select(i);
                break;
            }
        }

        // Any format other than CURRENT_LOCALE, including ISO, selects index 0.
        if (AppSettings.getInstance().getDateDisplayFormat() == DateDisplayFormat.CURRENT_LOCALE) {
            dateFormatCombo.select(1);
        } else {
            dateFormatCombo.select(0);
        }
        showDatabaseTabsCheckbox.setSelection(AppSettings.getInstance().isShowDbInCollectionsTab());
        autoCloseBracketsCheckbox.setSelection(AppSettings.getInstance().isAutoCompleteBracketPairs());
        multipleTabsCheckbox.setSelection(AppSettings.getInstance().isAllowMultipleCollectionTabs());
        showFunctionsCheckbox.setSelection(AppSettings.getInstance().isShowFunctionsInConnectionTree());
       
        // These checkboxes exist only when buildConnectionsSection created them.
        if (showUsersCheckbox != null) {
        	showUsersCheckbox.setSelection(AppSettings.getInstance().isShowUsersInConnectionTree());
        }
        
        if (showRolesCheckbox != null) {
        	showRolesCheckbox.setSelection(AppSettings.getInstance().isShowRolesInConnectionTree());
        }
        trackActiveTabCheckbox.setSelection(AppSettings.getInstance().isTrackOpenedCollection());
        tabWidthSpinner.setSelection(AppSettings.getInstance().getEditorTabWidth());
        maxColumnsField.setText(String.valueOf(AppSettings.getInstance().getNumColsDocsView()));
        pageSizeField.setText(String.valueOf(AppSettings.getInstance().getInitNumDocsInDocsView()));
        childNodeCountField.setText(String.valueOf(AppSettings.getInstance().getNumChildrenTreeView()));
        autoExpandCheckbox.setSelection(AppSettings.getInstance().isAutoExpandFirstDoc());

        // Radio states are set directly from GlobalToolbar; only one of the three can match its
        // current size.
        largeIconsRadio.setSelection(GlobalToolbar.getIconSize().equals(IconSize.LARGE_ICONS));
        smallIconsRadio.setSelection(GlobalToolbar.getIconSize().equals(IconSize.SMALL_ICONS));
        noIconsRadio.setSelection(GlobalToolbar.getIconSize().equals(IconSize.NO_ICONS));
        showLabelsCheckbox.setSelection(GlobalToolbar.areLabelsShown());

        // Runs after the radios and labels are set, because it enables and forces them based on
        // those states.
        syncIconLabelControls();

        // Re-reads the editor font so a change made through FontUtils, such as restoreDefaults,
        // replaces the pending choice and the button text.
        final FontData fd = FontUtils.getFontForDisplay(FontKind.EDITOR_FONT, WidgetUtils.getDisplay()).getFontData()[0];
        if (fd != null) {
            editorFont = fd;
            updateFontButtonText(fd, fontButton);
        }
        // This selection goes through the change listener, which returns early unless
        // isUserSelection reports true.
        keyOrderSelector.select(AppSettings.getInstance().isKeysSortAlpha() ? SortOrder.Alphabetical : SortOrder.Natural);
    }

    @Override
    public void restoreDefaults() {
        GlobalToolbar.restoreDefaults();
        FontUtils.restoreDefaults();
        loadSettings();
    }

}
