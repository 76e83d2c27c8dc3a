/*
 * Builds a form that edits a collation as a bson Document: a checkbox turns custom collation on or
 * off, and a column of label-and-combo rows sets locale, strength and the other options. Row
 * selections reach collationDocument through ComboSelectionListener. getCollationDocument hands
 * out a copy only while the flag is on and the document survives normalize unchanged.
 * setCollationDocument goes the other way: it loads a normalized document, refreshes the widgets
 * and notifies change listeners. For persistence the form saves the flag and each row's selected
 * index.
 */
package eldanex.gui;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import t3.utils.state.ArgumentMap;
import t3.utils.state.DocumentNode;
import t3.utils.state.Subordinate;
import t3.eldanex.gui.index.options.Alternate;
import t3.eldanex.gui.index.options.CaseFirst;
import t3.eldanex.gui.index.options.CollationStrength;
import t3.eldanex.gui.index.options.Locales;
import t3.eldanex.gui.index.options.MaxVariable;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.WidgetUtils;

public final class CollationOptionsComposite extends Composite implements Subordinate {

	/**
	 * Inner two-column host for the option rows; computeColumnWidths, applyColumnWidths and
	 * applyComboWidth act on its direct Label and Combo children.
	 */
	private final Composite optionsHost;
	private final List optionWidgets;
	final Button customCollationButton;
	/**
	 * Null when built through the public constructor, which is why runOverallFocus checks it.
	 */
	private final Runnable overallFocus;
	/**
	 * Gates both row enablement and getCollationDocument: while false the rows are disabled and
	 * the document is reported as empty.
	 */
	boolean useCustomCollation = false;
	/**
	 * Final, so setCollationDocument clears and refills it in place; ComboSelectionListener puts
	 * and removes single keys in it.
	 */
	final Document collationDocument = new Document();
	/**
	 * Each listener gets the Optional from getCollationDocument; as a HashSet it keeps a listener
	 * added twice only once and fixes no call order.
	 */
	private final Set changeListeners = new HashSet();
	final Set refreshers = new HashSet();
	/**
	 * Set only by markTouched, which ComboSelectionListener calls after a user selection; nothing
	 * here resets it.
	 */
	private boolean touched;
	/**
	 * Option key to combo in registration order; registering a key again replaces its combo.
	 */
	private final Map trackedCombos = new LinkedHashMap();
	private static final String COMPONENT_NAME = "CollationOptionsComposite";


	/**
	 * Reuses whatever Subordinate.findInstance returns for these arguments; only a newly built
	 * instance is initialized here.
	 */
	public static CollationOptionsComposite create(Composite p, int style, Runnable overallFocus) {

		var args = new ArgumentMap("parent", p, "style", style, "overallFocus", overallFocus);

		var collation = (CollationOptionsComposite) Subordinate.findInstance(CollationOptionsComposite.class, args);

		if (collation == null) {

			collation = new CollationOptionsComposite(p, style, overallFocus);

			collation.initialize();
		}

		return collation;
	}


	/**
	 * Unlike create, this does not call initialize, so no combo is tracked until a caller does.
	 */
	public CollationOptionsComposite(Composite p, int s) {
		this(p, s, null);
	}

	private CollationOptionsComposite(Composite p, int style, Runnable focus) {
		super(p, style);

		overallFocus = focus;

		setLayout(GridLayoutBuilder.create().margins(0, 8).numColumns(2).build());

		// use custom collation checkbox

		customCollationButton = WidgetUtils.createCheckbox(this);

		customCollationButton.setText("Use custom collation");

		customCollationButton.setLayoutData(GridDataBuilder.create().grab(true, false).span(2, 1).build());

		customCollationButton.addFocusListener(new CollationToggleFocusListener(this));

		// SWT notifies selection listeners in the order they were added, so FormRefreshListener
		// runs before CustomCollationListener on each click.
		customCollationButton.addSelectionListener(new FormRefreshListener(this));

		optionsHost = new Composite(this, SWT.NONE);

		customCollationButton.addSelectionListener(new CustomCollationListener(this));

		// Resyncs the checkbox to the flag and reapplies row enablement; runRefreshers invokes it
		// from syncWidgets and setCollationDocument.
		refreshers.add((Runnable) () -> {

			customCollationButton.setSelection(useCustomCollation);

			refreshEnabledState();
		});

		optionsHost.setLayoutData(GridDataBuilder.create().grab(true, false).span(2, 1).build());

		optionsHost.setLayout(GridLayoutBuilder.create().margins(20, 5).numColumns(2).build());

		optionWidgets = new LinkedList();

		var localeRow = new ComboBoxRow(this, optionsHost, "Locale:", "locale", Locales.LOCALES, "locale");

		var strengthRow = new ComboBoxRow(this, optionsHost, "Strength:", "strength", CollationStrength.getStrengthMapForDropDownOptions(), "strength");

		var caseLevelRow = new ComboBoxRow(this, optionsHost, "Use Case-Level:", "caseLevel", booleanOptionMap(), "caseLevel");

		var caseFirstRow = new ComboBoxRow(this, optionsHost, "Case-First:", "caseFirst", CaseFirst.getCaseFirstMapForDropdown(), "caseFirst");

		var numericOrderRow = new ComboBoxRow(this, optionsHost, "Numeric Ordering:", "numericOrdering", booleanOptionMap(), "numericOrdering");

		var alternateRow = new ComboBoxRow(this, optionsHost, "Alternate:", "alternate", Alternate.getAlternateMapForDropdown(), "alternate");

		var maxVariableRow = new ComboBoxRow(this, optionsHost, "Max-Variable:", "maxVariable", MaxVariable.getMaxVariableMapForDropDown(), "maxVariable");

		var backwardsRow = new ComboBoxRow(this, optionsHost, "Backwards:", "backwards", booleanOptionMap(), "backwards");

		var normalizationRow = new ComboBoxRow(this, optionsHost, "Normalization:", "normalization", booleanOptionMap(), "normalization");

		optionWidgets.add(localeRow);
		optionWidgets.add(strengthRow);
		optionWidgets.add(caseLevelRow);
		optionWidgets.add(caseFirstRow);
		optionWidgets.add(numericOrderRow);
		optionWidgets.add(alternateRow);
		optionWidgets.add(maxVariableRow);
		optionWidgets.add(backwardsRow);
		optionWidgets.add(normalizationRow);

		// useCustomCollation is still false here, so every row starts disabled.
		refreshEnabledState();
	}

	final void refreshEnabledState() {

		for (var r : (List<ComboBoxRow>) optionWidgets) {

			r.setEnabled(useCustomCollation);
		}
	}

	/**
	 * Rebuilds a form from saved state; a missing flag leaves custom collation off. A state with
	 * exactly one entry gets the same tracking and sync as initialize, and any other size goes to
	 * restoreState. The checkbox and enablement are set last because restoreState touches neither.
	 */
	private CollationOptionsComposite(ConflictStrategy savedState, ArgumentMap args) {

		this((Composite) args.get("parent"), (Integer) args.get("style"), (Runnable) args.get("overallFocus"));

		if (savedState.get("useCustomCollation") != null) {

			useCustomCollation = (Boolean) savedState.get("useCustomCollation");
		}

		if (savedState.size() == 1) {

			optionWidgets.forEach((Consumer<ComboBoxRow>) r -> trackCombo(r.combo, r.key));

			syncWidgets();
		}

		else {

			restoreState(savedState);
		}

		customCollationButton.setSelection(useCustomCollation);

		refreshEnabledState();
	}

	final void markTouched() {
		touched = true;
	}

	/**
	 * Registers every option combo for tracking and brings the widgets in line with the document;
	 * runs once on a newly built form.
	 */
	void initialize() {

		optionWidgets.forEach((Consumer<ComboBoxRow>) r -> trackCombo(r.combo, r.key));

		syncWidgets();
	}

	/** Registers a combo whose shown entry follows the collation document's value under the key. */
	void trackCombo(Combo combo, String key) {
		trackedCombos.put(key, combo);
	}

	/** Shows the flag on the checkbox and the document's values in the tracked combos. */
	void syncWidgets() {

		customCollationButton.setSelection(useCustomCollation);

		runRefreshers();

		for (var c : (Iterable<Combo>) trackedCombos.values()) {

			if (!c.isDisposed()) {
				c.setEnabled(useCustomCollation);
			}
		}
	}

	/** Updates the rows' enablement and lays the options out again after a change. */
	void refreshView() {

		if (isDisposed()) {
			return;
		}

		refreshEnabledState();

		optionsHost.layout(true, true);
	}

	/**
	 * Expects collationParams to map each row key to a combo index, as getOptionValues produces; a
	 * missing key selects index 0 and a missing map leaves every combo as it was.
	 */
	void restoreState(ConflictStrategy savedState) {

		var collationParams = (Map) savedState.get("collationParams");

		if (collationParams != null) {

			optionWidgets.stream().forEach((Consumer<ComboBoxRow>) cbr -> {

				cbr.combo.select(collationParams.get(cbr.key) != null ? (Integer) collationParams.get(cbr.key) : 0);

				// The null event lets the listener update the
				// document without notifying.
				cbr.combo.notifyListeners(SWT.Selection, null);
			});
		}
	}

	final void runOverallFocus() {
		if (overallFocus != null) {
			overallFocus.run();
		}
	}

	/**
	 * Keeps insertion order; "(not set)" maps to an empty string, which ComboSelectionListener
	 * treats as removing the key from the document.
	 */
	private Map booleanOptionMap() {

		Map map = new LinkedHashMap();

		map.put("(not set)", "");

		map.put("false", Boolean.FALSE);

		map.put("true", Boolean.TRUE);

		return map;
	}

	/**
	 * Works on a JSON round-trip copy rather than collationDocument itself. If the copy holds,
	 * say, a locale absent from Locales.LOCALES, normalize drops it. The comparison then fails, an
	 * error is logged and the result is empty.
	 */
	public Optional getCollationDocument() {

		if (useCustomCollation) {

			var originalDocumentCopy = Document.parse(collationDocument.toJson());

			var normalizedDocument = normalize(originalDocumentCopy); // clears invalid key-value pairs
			var normalizedDocumentCopy = Document.parse(normalizedDocument.toJson());

			if (!originalDocumentCopy.equals(normalizedDocumentCopy)) {

				Logger.error("Integrity test for collation document serialization failed.");

				return Optional.empty();
			}

			return Optional.of(originalDocumentCopy);
		}

		return Optional.empty();
	}

	private void runRefreshers() {

		refreshers.forEach((Consumer<Runnable>) Runnable::run);
	}

	/**
	 * Listeners receive an empty Optional whenever custom collation is off or the integrity check
	 * fails.
	 */
	final void notifyChangeListeners() {

		Optional option = getCollationDocument();

		changeListeners.forEach((Consumer<Consumer>) listener -> listener.accept(option));
	}

	public boolean isTouched() {
		return touched;
	}

	public void addChangeListener(Consumer consumer) {
		changeListeners.add(consumer);
	}

	/**
	 * A null document turns custom collation off and leaves the document empty; otherwise only
	 * entries passing normalize are kept, then the view, refreshers and listeners run in that
	 * order.
	 */
	public void setCollationDocument(Document newDocument) {

		collationDocument.clear();

		if (newDocument != null) {

			useCustomCollation = true;

			collationDocument.putAll(normalize(newDocument));
		}
		else {

			useCustomCollation = false;
		}

		refreshView();

		runRefreshers();

		notifyChangeListeners();
	}

	/**
	 * Strips any run of single or double quotes from both ends, so 'en' and "en" both become en;
	 * null stays null.
	 */
	public static String trimQuotes(String s) {
		return StringUtils.strip(s, "'\"");
	}

	/**
	 * Keeps only recognized keys. String options are quote-trimmed and kept only if their option
	 * class accepts them, and strength only if hasStrength does. The four boolean options are
	 * copied whenever present, and missing or null keys are skipped.
	 */
	private Document normalize(Document source) {

		var normalized = new Document();

		Optional

				.ofNullable(source.getString("locale"))

				.ifPresent(locale -> {

					var trimmed = trimQuotes(locale);

					if (Locales.LOCALES.containsValue(trimmed)) {

						normalized.put("locale", trimmed);
					}
				});

		Optional

				.ofNullable(source.getInteger("strength"))

				.ifPresent(strength -> {

					if (CollationStrength.hasStrength(strength)) {

						normalized.put("strength", strength);
					}
				});

		Optional

				.ofNullable(source.getString("caseFirst"))

				.ifPresent(caseFirst -> {

					var trimmed = trimQuotes(caseFirst);

					if (CaseFirst.hasCaseFirst(trimmed)) {

						normalized.put("caseFirst", trimmed);
					}
				});

		Optional

				.ofNullable(source.getBoolean("caseLevel"))

				.ifPresent(b -> normalized.put("caseLevel", b));

		Optional

				.ofNullable(source.getBoolean("numericOrdering"))

				.ifPresent(b -> normalized.put("numericOrdering", b));

		Optional

				.ofNullable(source.getString("alternate"))

				.ifPresent(alternate -> {

					var trimmed = trimQuotes(alternate);

					if (Alternate.hasAlternate(trimmed)) {

						normalized.put("alternate", trimmed);
					}
				});

		Optional

				.ofNullable(source.getString("maxVariable"))

				.ifPresent(maxVariable -> {

					var trimmed = trimQuotes(maxVariable);

					if (MaxVariable.hasMaxVariable(trimmed)) {

						normalized.put("maxVariable", trimmed);
					}
				});

		Optional

				.ofNullable(source.getBoolean("backwards"))

				.ifPresent(b -> normalized.put("backwards", b));

		Optional

				.ofNullable(source.getBoolean("normalization"))

				.ifPresent(b -> normalized.put("normalization", b));

		return normalized;
	}

	// Get the widest preferred width of the labels and of the combos on the options composite

	public int[] computeColumnWidths() {

		// Index 0 holds the widest label and index 1 the widest combo, by preferred width; both
		// stay 0 if no such child exists.
		int[] result = {0, 0};

		for (var c : optionsHost.getChildren()) {

			if (c instanceof Label) {

				result[0] = Math.max(result[0], c.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
			}

			else if (c instanceof Combo) {

				result[1] = Math.max(result[1], c.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
			}
		}

		return result;
	}

	// set the width hints of all label and combo controls.

	public void applyColumnWidths(int[] widthArray) {

		// widthArray needs at least two entries in computeColumnWidths' order; each call replaces
		// the layout data, and only combos grab extra width.
		for (var child : optionsHost.getChildren()) {

			if (child instanceof Label) {

				child.setLayoutData(GridDataBuilder.create().hint(widthArray[0], -1).build());
			}

			else if (child instanceof Combo) {

				child.setLayoutData(GridDataBuilder.create().grab(true, false).hint(widthArray[1], -1).build());
			}
		}
	}

	// set the width hint of every combo box

	public void applyComboWidth(int minComboWidth) {

		for (var child : optionsHost.getChildren()) {

			if (child instanceof Combo) {

				child.setLayoutData(GridDataBuilder.create().grab(true, false).hint(minComboWidth, -1).build());
			}
		}
	}

	/**
	 * Same effect as setAllEnabled(false); a later refreshEnabledState re-enables the rows when
	 * the flag is on, but not the checkbox.
	 */
	public void disableAll() {

		this.customCollationButton.setEnabled(false);

		for (var comboBoxRow : (List<ComboBoxRow>) optionWidgets) {

			comboBoxRow.setEnabled(false);
		}
	}

	/**
	 * Enables every row even while custom collation is off; refreshEnabledState brings rows back
	 * in line with the flag.
	 */
	public void setAllEnabled(boolean enabled) {

		this.customCollationButton.setEnabled(enabled);

		for (var w : (List<ComboBoxRow>) optionWidgets) {

			w.setEnabled(enabled);
		}
	}

	public static String getSubordinateStateKey() {
		return "collationOptionsComposite";
	}

	/**
	 * Each row key maps to its selected index; indexes round-trip through restoreState only while
	 * each combo keeps its entries in the same order.
	 */
	public Map getOptionValues() {

		var values = new HashMap();

		optionWidgets.stream().forEach((Consumer<ComboBoxRow>) cbr -> values.put(cbr.key, cbr.getSelectionIndex()));

		return values;
	}

	/**
	 * Only the flag and the index map are stored; the collation document itself is not.
	 */
	public final ConflictStrategy saveState() {

		var saveState = new ConflictStrategy();

		saveState.put("useCustomCollation", useCustomCollation);

		saveState.put("collationParams", getOptionValues());

		return saveState;
	}

	@Override
	public DocumentNode getSubordinateState() {
		return saveState();
	}
};
