/*
 * Builds and backs the preferences page for Collection history: a check box that turns history on,
 * the disk space the history folder uses now, two optional purge rules (one by item age, one by
 * total size) and a clear button. The constructor copies the stored flags from AppSettings into
 * public fields. createControls then builds the widgets, registers the labelled ones as text and
 * control pairs through addSearchable, and ends with loadSettings, which fills every widget from
 * AppSettings. updateAgeValues and updateSizeLimits reshape the value choices and ranges to fit
 * the chosen unit, and save writes the fields and widget values back to AppSettings.
 */
package t3.utils.gui.preferences.pages.history;

import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Supplier;
import java.util.stream.IntStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.pmw.tinylog.Logger;

import t3.db.pool.SqliteDatabase;
import t3.utils.gui.collection.ButtonActionListener;
import t3.utils.gui.collection.ClearHistoryListener;
import t3.utils.gui.collection.EnableToggleListener;
import t3.utils.gui.collection.PreferenceContentProvider;
import t3.utils.gui.collection.RunActionListener;
import t3.utils.gui.collection.SelectionEnabler;
import t3.utils.gui.dialogs.preferences.pages.CollectionHistoryControl;
import app.utils.TextUtils;
import t3.utils.gui.preferences.KeymapOwner;
import t3.utils.gui.preferences.pages.PeriodUnit;
import t3.utils.gui.preferences.PreferencePageBase;
import t3.utils.gui.preferences.pages.SizeLimit;
import t3.utils.gui.preferences.pages.SizeUnit;
import t3.utils.gui.preferences.ValidationResult;
import app.utils.uuid.AppSettings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;

/**
 * The three public flags hold the page's pending choices, which save writes to AppSettings. Every
 * listener created in createControls is handed this page.
 */
public class CollectionHistoryPage extends PreferencePageBase implements CollectionHistoryControl {
  public boolean enableHistory;
  /**
   * Value of the enable setting when the page was constructed. wasToggledTo compares the pending
   * flag against it, and nothing in this class changes it afterwards.
   */
  private boolean savedEnableHistory;
  public boolean purgeOldEnabled;
  public boolean sizeLimitEnabled;
  public Button enableHistoryButton;
  public Button purgeOldButton;
  public Button sizeLimitButton;
  public Combo ageValueCombo;
  public Combo ageUnitCombo;
  public Spinner sizeSpinner;
  public Combo sizeUnitCombo;
  private Composite contentComposite;
  private StyledText sizeText;
  private Composite sizeComposite;
  private Label ageHintLabel;
  private Label sizeHintLabel;

  /**
   * Item lists for the age value combo, "1" to "30" and "1" to "12". An item's index is its number
   * minus one, which updateAgeValues and loadSettings rely on when they select by index.
   */
  final String[] dayValues = IntStream.rangeClosed(1, 30).mapToObj(Integer::toString).toArray(String[]::new);
  final String[] monthValues = IntStream.rangeClosed(1, 12).mapToObj(Integer::toString).toArray(String[]::new);

  public CollectionHistoryPage(Composite parent) {
    super(parent);
    // The pending flags start as copies of the stored settings, before any widget exists.
    this.enableHistory = AppSettings.getInstance().isEnableCollectionHistory();
    this.savedEnableHistory = AppSettings.getInstance().isEnableCollectionHistory();
    purgeOldEnabled = AppSettings.getInstance().isPurgeCollectionHistoryByDateLimit();
    sizeLimitEnabled = AppSettings.getInstance().isPurgeCollectionHistoryBySizeLimit();
  }

  @Override
  public void createControls(Composite parent) {
    contentComposite = new Composite(parent, SWT.NONE);
    contentComposite.setLayout(GridLayoutBuilder.create()
        .margins(25, 0)
        .spacing(0, 15)
        .build());
    contentComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

    Composite enableGroup = new Composite(contentComposite, SWT.NONE);
    enableGroup.setLayout(GridLayoutBuilder.create()
        .spacing(0, 5)
        .extendedMargins(5, 5, 5, 10)
        .build());
    // Each labelled control is built inside a supplier that returns its visible text together with
    // the control, so the text and the widget are defined in one place.
    addSearchable(() -> {
      enableHistoryButton = new Button(enableGroup, SWT.CHECK);
      String text = "Enable Collection history";
      enableHistoryButton.setText(text);
      enableHistoryButton.setSelection(AppSettings.getInstance().isEnableCollectionHistory());
      enableHistoryButton.addSelectionListener(new PreferenceContentProvider(this));
      return new Pair<>(text, enableHistoryButton);
    });

    final Composite enableHintGroup = new Composite(enableGroup, SWT.NONE);
    enableHintGroup.setLayout(GridLayoutBuilder.create().extendedMargins(20, 5, 5, 5).build());
    addSearchable(() -> {
      final Label eh = new Label(enableHintGroup, SWT.WRAP);
      String text = "Collection history allows you to revert deleted documents via the Delete dialog popup.";
      eh.setText(text);
      eh.setFont(JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT));
      return new Pair<>(text, eh);
    });

    WidgetUtils.addSeparator(contentComposite);

    final Composite purgeGroup = new Composite(contentComposite, SWT.NONE);
    purgeGroup.setLayout(GridLayoutBuilder.create().spacing(0, 10).extendedMargins(5, 5, 10, 5).build());
    purgeGroup.setLayoutData(GridDataBuilder.create().grab(true, false).build());

    addSearchable(() -> {
      final Label l = new Label(purgeGroup, SWT.NONE);
      String text = "Collection history space";
      l.setText(text);
      l.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
      return new Pair<>(text, l);
    });

    addSearchable(() -> {
      sizeText = new StyledText(purgeGroup, SWT.WRAP);
      sizeText.setLeftMargin(2);
      sizeText.setLayoutData(GridDataBuilder.create().grab(true, false).build());
      sizeText.setBackground(purgeGroup.getBackground());
      // Puts the measured folder size into the widget, and the full sentence returned becomes the
      // text paired with this control.
      String text = updateSizeText(getHistorySizeText());
      return new Pair<>(text, sizeText);
    });

    addSearchable(() -> {
      purgeOldButton = new Button(purgeGroup, SWT.CHECK);
      purgeOldButton.setLayoutData(GridDataBuilder.create().indent(0, 10).build());
      String text = "Purge Collection history items older than:";
      purgeOldButton.setText(text);
      purgeOldButton.setSelection(AppSettings.getInstance().isPurgeCollectionHistoryByDateLimit());
      purgeOldButton.addSelectionListener(new EnableToggleListener(this));
      return new Pair<>(text, purgeOldButton);
    });

    final Composite ageComposite = new Composite(purgeGroup, SWT.NONE);
    ageComposite.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(true).margins(20, 0).spacing(5, 0).build());
    ageComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

    final Composite ageInputComposite = new Composite(ageComposite, SWT.NONE);
    ageInputComposite.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(true).spacing(5, 0).build());
    ageInputComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

    // Value combo
    ageValueCombo = new Combo(ageInputComposite, SWT.READ_ONLY);
    ageValueCombo.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    // Reads purgeOldButton, which is only assigned inside the supplier above, so that supplier
    // must already have run. The combo is usable only when the check box is both enabled and
    // checked.
    ageValueCombo.setEnabled(purgeOldButton.getEnabled() && purgeOldButton.getSelection());

    // unit combo
    ageUnitCombo = new Combo(ageInputComposite, SWT.READ_ONLY);
    ageUnitCombo.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    // save passes the chosen unit text to PeriodUnit.fromString and falls back to DAY when that
    // yields nothing.
    ageUnitCombo.setItems(new String[] {PeriodUnit.DAY.getValue(), PeriodUnit.MONTH.getValue()});
    ageUnitCombo.setEnabled(purgeOldButton.getEnabled() && purgeOldButton.getSelection());
    ageUnitCombo.addSelectionListener(new ButtonActionListener(this));

    ageHintLabel = new Label(ageComposite, SWT.NONE);

    addSearchable(() -> {
      sizeLimitButton = new Button(purgeGroup, SWT.CHECK);
      String text = "Purge old items so Collection history never uses more than:";
      sizeLimitButton.setText(text);
      sizeLimitButton.setSelection(AppSettings.getInstance().isPurgeCollectionHistoryBySizeLimit());
      sizeLimitButton.addSelectionListener(new SelectionEnabler(this));
      return new Pair<>(text, sizeLimitButton);
    });

    sizeComposite = new Composite(purgeGroup, SWT.NONE);
    sizeComposite.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(true).margins(20, 0).spacing(5, 0).build());
    sizeComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

    // Value spinner
    Composite sizeInputComposite = new Composite(sizeComposite, SWT.NONE);
    sizeInputComposite.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(true).spacing(5, 0).build());
    sizeInputComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    sizeSpinner = new Spinner(sizeInputComposite, SWT.BORDER);
    sizeSpinner.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
    // Rejects a typed digit when the current text with the typed text appended would exceed the
    // maximum. Example: with a maximum of 50 and "5" shown, typing "1" gives 51, so the keystroke
    // is dropped. A blank field or a non-digit key skips the check.
    sizeSpinner.addListener(SWT.Verify, event -> {
      if (!StringUtils.isBlank(sizeSpinner.getText()) && Character.isDigit(event.character)) {
        int num = Integer.parseInt(sizeSpinner.getText() + event.text);
        if (num > sizeSpinner.getMaximum())
          event.doit = false;
      }
    });
    // Like the age controls, this depends on the size check box supplier having already run.
    sizeSpinner.setEnabled(sizeLimitButton.getEnabled() && sizeLimitButton.getSelection());

    // Unit combo
    this.sizeUnitCombo = new Combo(sizeInputComposite, SWT.READ_ONLY);
    sizeUnitCombo.setLayoutData(GridDataBuilder.create().grab(true, false).build());
    sizeUnitCombo.setItems(new String[] {SizeUnit.MB.getValue(), SizeUnit.GB.getValue()});
    sizeUnitCombo.setEnabled(sizeLimitButton.getEnabled() && sizeLimitButton.getSelection());
    sizeUnitCombo.addSelectionListener(new RunActionListener(this));
    sizeHintLabel = new Label(sizeComposite, SWT.NONE);

    addSearchable(() -> {
      Button clearButton = new Button(purgeGroup, SWT.NONE);
      String text = "Clear all Collection history items";
      clearButton.setText(text);
      clearButton.setEnabled(true);
      clearButton.addSelectionListener(new ClearHistoryListener(this, clearButton));
      return new Pair<>(text, clearButton);
    });

    // Stored values are applied only here, after every combo, spinner and check box that
    // loadSettings touches has been created.
    loadSettings();
  }

  /**
   * Only forwards the supplier to add in the base class.
   */
  private void addSearchable(Supplier<Pair<String, Control>> entry) {
    add(entry);
  }

  /**
   * Stores the three flags first, so they are kept even when the size check below fails. A checked
   * size limit with a blank or zero spinner returns a ValidationResult with an empty callback
   * before the age or size is stored. Success returns null. The age value text is parsed as an
   * int, so the combo must hold a selection by this point.
   */
  @Override
  public ValidationResult save() {
    // toggle
    AppSettings.getInstance().setEnableCollectionHistory(enableHistory);
    AppSettings.getInstance().setPurgeCollectionHistoryByDateLimit(purgeOldEnabled);
    AppSettings.getInstance().setPurgeCollectionHistoryBySizeLimit(sizeLimitEnabled);

    if (sizeLimitButton.getSelection()
        && (StringUtils.isBlank(sizeSpinner.getText())
        || Integer.parseInt(sizeSpinner.getText()) == 0)) {
      return new ValidationResult("Collection history", "Size limitation setting for files wasn't set correctly",
          () -> {
          });
    }
    // Age
    KeymapOwner period = new KeymapOwner(Integer.parseInt(ageValueCombo.getText()),
        PeriodUnit.fromString(ageUnitCombo.getText()).orElse(PeriodUnit.DAY));
    AppSettings.getInstance().setCollectionHistoryPurgePeriod(KeymapOwner.toSettingString(period));

    // A blank spinner leaves the stored size limit as it was, and an unrecognised unit falls back
    // to MB.
    if (!StringUtils.isBlank(sizeSpinner.getText())) {
      SizeLimit limit = new SizeLimit(Integer.parseInt(sizeSpinner.getText()),
          SizeUnit.fromString(sizeUnitCombo.getText()).orElse(SizeUnit.MB));
      AppSettings.getInstance().setCollectionHistoryLimit(SizeLimit.toSettingString(limit));
    }
    return null;
  }

  /**
   * True only when the pending flag differs from its value at construction and equals enable.
   * Saved false and pending true gives true for enable = true and false for enable = false. An
   * unchanged flag gives false for both.
   */
  @Override
  public boolean wasToggledTo(boolean enable) {
    return this.enableHistory != savedEnableHistory && this.enableHistory == enable;
  }

  /**
   * Strips spaces so a size like "12 MB" shows as "12MB", then places it inside the fixed sentence
   * and bolds exactly the size. The range starts at the prefix's length and spans the size text's
   * length. A null size is shown as "0B" and logged. The parameter shadows the StyledText field,
   * so this.sizeText is the widget, which must already exist. Returns the whole sentence.
   */
  public final String updateSizeText(String sizeText) {
    if (sizeText == null) {
      sizeText = "0B";
      Logger.error("Unexpected behavior: CollectionHistorySize string is null");
    }
    sizeText = sizeText.replaceAll(" ", "");
    String text1 = "Collection history items currently use ";
    String text2 = " of your local storage. To save space, Dataforge can apply the rules below to your Collection history items.";
    String text = text1 + sizeText + text2;
    StyleRange sr = new StyleRange();
    sr.start = text1.length();
    sr.length = sizeText.length();
    sr.fontStyle = SWT.BOLD;
    sizeText = text;
    this.sizeText.setText(sizeText);
    this.sizeText.setStyleRange(sr);
    return sizeText;
  }

  /**
   * Measures the history folder recursively and formats the byte count. A missing folder reports
   * 0, formatted the same way.
   */
  public final String getHistorySizeText() {
    long size = 0;
    if (Files.exists(SqliteDatabase.historyDir)) {
      size = FileUtils.sizeOfDirectory(SqliteDatabase.historyDir.toFile());
    }
    return TextUtils.formatByteSize(size);
  }

  /**
   * Creates the history folder and any missing parents. An IOException is only logged, so callers
   * get no sign of failure.
   */
  public final void ensureHistoryDirectory() {
    if (!Files.exists(SqliteDatabase.historyDir)) {
      try {
        Files.createDirectories(SqliteDatabase.historyDir);
      } catch (IOException e) {
        Logger.error(e);
      }
    }
  }

  /**
   * Sets the spinner's maximum, step and hint to match the unit text. Text that is neither
   * megabytes nor gigabytes leaves the spinner unchanged. Example: switching to gigabytes caps the
   * value at 50 and steps by 5.
   */
  public final void updateSizeLimits() {
    if (SizeLimit.isMegabytes(sizeUnitCombo.getText())) {
      sizeSpinner.setMaximum(1000);
      sizeSpinner.setIncrement(50);
      sizeHintLabel.setText("(choose a value between 1 - 1000)");
      sizeComposite.layout(true, true);
    } else if (SizeLimit.isGigabytes(sizeUnitCombo.getText())) {
      sizeSpinner.setMaximum(50);
      sizeSpinner.setIncrement(5);
      sizeHintLabel.setText("(choose a value between 1 - 50)");
    }
  }

  /**
   * Keeps the chosen number's position across a unit switch. The index (value minus one, or 0 when
   * blank) is read before setItems replaces the list. Days accept any index coming from months,
   * since 12 fits within 30. For months, an index past 11 falls back to the first item, so "20"
   * days becomes "1" month.
   */
  public final void updateAgeValues() {
    int index = 0;
    if (!StringUtils.isBlank(ageValueCombo.getText())) {
      index = Integer.parseInt(ageValueCombo.getText()) - 1;
    }
    if (KeymapOwner.isDays(ageUnitCombo.getText())) {
      ageValueCombo.setItems(dayValues);
      ageValueCombo.select(index);
      ageHintLabel.setText("(choose a value between 1 - 30)");
    } else if (KeymapOwner.isMonths(ageUnitCombo.getText())) {
      ageValueCombo.setItems(monthValues);
      if (index < monthValues.length)
        ageValueCombo.select(index);
      else
        ageValueCombo.select(0);
      ageHintLabel.setText("(choose a value between 1 - 12)");
    }
  }

  /**
   * Resets every widget from AppSettings and updates purgeOldEnabled and sizeLimitEnabled from the
   * check boxes.
   */
  @Override
  protected void loadSettings() {
    enableHistoryButton.setSelection(AppSettings.getInstance().isEnableCollectionHistory());
    purgeOldEnabled = purgeOldButton.getSelection();
    purgeOldButton.setSelection(AppSettings.getInstance().isPurgeCollectionHistoryByDateLimit());
    ageValueCombo.setEnabled(purgeOldButton.getSelection());
    ageUnitCombo.setEnabled(purgeOldButton.getSelection());
    sizeLimitButton.setSelection(AppSettings.getInstance().isPurgeCollectionHistoryBySizeLimit());
    sizeLimitEnabled = sizeLimitButton.getSelection();
    sizeSpinner.setEnabled(sizeLimitButton.getSelection());
    sizeUnitCombo.setEnabled(sizeLimitButton.getSelection());

    // When the stored period parses, the unit is set first so updateAgeValues installs the
    // matching list, and only then is amount minus one selected; for example, 3 picks "3".
    KeymapOwner ageOption =
        KeymapOwner.parse(AppSettings.getInstance().getCollectionHistoryPurgePeriod());
    if (ageOption != null) {
      ageUnitCombo.setText(ageOption.getUnit().getValue());
      updateAgeValues();
      ageValueCombo.select(ageOption.getAmount() - 1);
    } else {
      // Without a stored period, both combos go to their first item and updateAgeValues then
      // builds the value list for that unit.
      ageValueCombo.select(0);
      ageUnitCombo.select(0);
      updateAgeValues();
    }

    SizeLimit sizeOption =
        SizeLimit.parse(AppSettings.getInstance().getCollectionHistoryLimit());
    if (sizeOption != null) {
      // The maximum is set through updateSizeLimits before the amount because a Spinner clamps its
      // selection to its current maximum. Setting 500 MB first would cut it to the default maximum
      // of 100.
      sizeUnitCombo.setText(sizeOption.getUnit().getValue());
      updateSizeLimits();
      sizeSpinner.setSelection((int) sizeOption.getAmount());
    } else {
      sizeUnitCombo.select(0);
      // No stored limit gives megabytes with 0, which save rejects while the size limit box is
      // checked.
      sizeSpinner.setSelection(0);
      updateSizeLimits();
    }
  }

  /**
   * Discards unsaved widget changes by reloading the widgets from AppSettings.
   */
  @Override
  public void refresh() {
    loadSettings();
  }
}
