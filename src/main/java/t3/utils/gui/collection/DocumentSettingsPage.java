/*
 * Preference page for document defaults: the _id type given to new documents, the schema scan
 * order, and how many queries the history keeps. createControls builds three label/control rows
 * and ends with loadValues, which copies AppSettings into the widgets and then calls
 * refreshHistoryEnabled to show or hide the history row. applyValues first validates and saves the
 * history size and stops at an error, then writes the combo index and the scan selection back into
 * AppSettings.
 */
package t3.utils.gui.collection;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.AppInfo;
import app.utils.EditionFeature;
import app.utils.gui.AuthModeCombo;
import t3.utils.gui.preferences.PreferencePageBase;
import t3.utils.gui.preferences.ValidationResult;
import app.utils.uuid.AppSettings;
import app.utils.uuid.ScanOptions;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;

public class DocumentSettingsPage extends PreferencePageBase {
	private Composite pageComposite;

	public DocumentSettingsPage(Composite parent) {
		super(parent);
	}

	@Override
	protected void createControls(Composite parent) {
		pageComposite = new Composite(parent, SWT.NONE);
		pageComposite.setLayout(GridLayoutBuilder.create().margins(25, 0).spacing(-1, 10).build());
		pageComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());

		Composite leftPartComposite = new Composite(pageComposite, SWT.NONE);
		leftPartComposite.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).spacing(5, -1)
				.margins(5, 5)
				.build());
		leftPartComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		
		// Each label is handed to add as a text/control pair; the history label is instead kept in
		// a field so it can be added or removed later.
		add(() -> {Label l = new Label(leftPartComposite, SWT.NONE); String t = "Default type for auto-generated document _id:"; l.setText(t); return new Pair<String, Control>(t, l);});
		idTypeCombo = (Combo) WidgetFactory.COMBO.create(leftPartComposite);
		idTypeCombo.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.TOP).grab(true, false).build());
		// The order of these five entries defines the indexes used by the switches in applyValues
		// and loadValues; reordering them means changing both switches.
		idTypeCombo.add("None/Empty Document (I will enter the _id myself)");
		idTypeCombo.add("ObjectID");
		idTypeCombo.add("UUID");
		idTypeCombo.add("String of ObjectID");
		idTypeCombo.add("String of UUID");
		
		Composite rightPartComposite = new Composite(pageComposite, SWT.NONE);
		rightPartComposite.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).spacing(5, -1)
		.margins(5, 5)
		.build());
		rightPartComposite.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		
		add(() -> {Label l = new Label(rightPartComposite, SWT.NONE); String t = "Data for preliminary document set schema scan:"; l.setText(t); return new Pair<String, Control>(t, l);});
		// The selector is given every ScanOptions value, the stored scan order and toString for
		// display.
		scanTypeSelector = new AuthModeCombo(rightPartComposite, new ArrayList<ScanOptions>(Arrays.asList(ScanOptions.values())), AppSettings.getInstance().getDefaultSchemaScanOrder(), ScanOptions::toString);
		scanTypeSelector.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).build());
		
		
		historySizeRow = new Composite(pageComposite, SWT.NONE);
		historySizeRow.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).spacing(5, -1)
				.margins(5, 5)
				.build());
		historySizeRow.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		
		{Label l = new Label(historySizeRow, SWT.NONE); String t = "Max number of queries saved in query history:"; l.setText(t);historySizeLabel = new Pair<String, Control>(t, l);}
		// The history label is not passed to add here; refreshHistoryEnabled does that once it
		// knows whether the row is shown.
		historySizeText = (Text) WidgetFactory.TEXT.create(historySizeRow);
		historySizeText.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.TOP).grab(false, false).hint(60,-1).build());

		//Load values
		loadValues();
	}

	/**
	 * Shows or hides the history row to match AppInfo's availability flag and relays out the page.
	 * Each call that shows the row also reloads the saved maximum size into the text field.
	 */
	public void refreshHistoryEnabled() {
		boolean disableHistory = AppInfo.getInstance().isHistoryUnavailable();
		((GridData) historySizeRow.getLayoutData()).exclude = disableHistory;
		// The exclude flag set just above frees the row's grid space, and setVisible hides it;
		// both are needed, or a blank gap or a hidden but space-taking row remains.
		historySizeRow.setVisible(disableHistory == false);
		
		if(disableHistory == false) {
			historySizeText.setText(Integer.toString(AppSettings.getInstance().getMaxHistorySize()));
			add(() -> historySizeLabel);
		}
		else
		{
			remove(() -> historySizeLabel);
		}
		
		// The field is only ever disabled here, never re-enabled, so without the feature the value
		// is shown but cannot be edited.
		if(AppInfo.hasFeature(EditionFeature.SAVED_QUERIES_AND_HISTORY) == false)
		{
			historySizeText.setEnabled(false);
		}
		// layout(true, true) recomputes all descendants, so the space of an excluded or restored
		// row is updated.
		pageComposite.layout(true, true);
		pageComposite.redraw();
	}

	@Override
	public ValidationResult applyValues() {
		// On an invalid history size nothing else is written, and the result carries a callback
		// that focuses the text field.
		ValidationResult vr = validateHistorySize();
		if(vr != null)
		{
			return vr;
		}
		int selectionIndex = idTypeCombo.getSelectionIndex();
		// The cases follow the combo entries; -1 (no selection) and any other index fall back to
		// NONE.
		switch(selectionIndex)
		{
		case 0:
			AppSettings.getInstance().setDefaultIdType(app.utils.uuid.ObjectIdType.NONE);
			break;
		case 1:
			AppSettings.getInstance().setDefaultIdType(app.utils.uuid.ObjectIdType.OBJECT_ID);
			break;
		case 2:
			AppSettings.getInstance().setDefaultIdType(app.utils.uuid.ObjectIdType.UUID);
			break;
		case 3:
			AppSettings.getInstance().setDefaultIdType(app.utils.uuid.ObjectIdType.STRING_OBJECT_ID);
			break;
		case 4:
			AppSettings.getInstance().setDefaultIdType(app.utils.uuid.ObjectIdType.STRING_UUID);
			break;
		default:
			AppSettings.getInstance().setDefaultIdType(app.utils.uuid.ObjectIdType.NONE);
		}

		ScanOptions selectedScanType = (ScanOptions) scanTypeSelector.getSelected();
		AppSettings.getInstance().setDefaultSchemaScanOrder(selectedScanType);
		return null;
	}
	
	/**
	 * Returns null both when the value is valid and when there is nothing to check (history
	 * unavailable, or the field missing or disposed). On a valid value it also saves the size to
	 * AppSettings.
	 */
	private ValidationResult validateHistorySize() {
		if(AppInfo.getInstance().isHistoryUnavailable())
		{
			return null;
		}
		
		if(historySizeText == null || historySizeText.isDisposed())
		{
			return null;
		}
		String serverTimeoutText = historySizeText.getText();
		if(isPositiveInteger(serverTimeoutText) == false) {
			// The upper bound in the message is Integer.MAX_VALUE; a larger value fails parsing
			// and is rejected.
			return new ValidationResult("Invalid History Size", "History size must be an integer in the range: 0 < size ≤ 2147483647", () -> historySizeText.setFocus());
		}
		
		AppSettings.getInstance().setMaxHistorySize(Integer.parseInt(serverTimeoutText));
		return null;
	}
	
	/**
	 * Accepts only the canonical form of a positive int. "12" passes; "012" and "+12" parse but
	 * fail because Integer.toString gives back "12". " 12", null and overflowing input throw
	 * during parsing, which leaves i at -1 so the check fails. "0" parses but is not greater than
	 * zero.
	 */
	private boolean isPositiveInteger(String s) {
		int i = -1;
		try {
			i = Integer.parseInt(s);
		} catch(NumberFormatException nfe) {
		}
		boolean failed = !Integer.toString(i).equals(s);
		
		if(i > 0 && failed == false) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void loadValues() {
		// Inverse of the switch in applyValues; any unmatched type selects index 0.
		switch(AppSettings.getInstance().getDefaultIdType())
		{
		case NONE:
			idTypeCombo.select(0);
			break;
		case OBJECT_ID:
			idTypeCombo.select(1);
			break;
		case UUID:
			idTypeCombo.select(2);
			break;
		case STRING_OBJECT_ID:
			idTypeCombo.select(3);
			break;
		case STRING_UUID:
			idTypeCombo.select(4);
			break;
		default:
			idTypeCombo.select(0);
		}
		scanTypeSelector.select(AppSettings.getInstance().getDefaultSchemaScanOrder());
		// Runs last so the history field, its label and its visibility reflect the current
		// availability each time values are loaded.
		refreshHistoryEnabled();
	}

	@Override
	public void reload() {
		loadValues();
	}

	private AuthModeCombo scanTypeSelector;
	private Combo idTypeCombo;
	private Text historySizeText;
	private Composite historySizeRow;
	/**
	 * Text/control pair of the history label, passed to add or remove as the row is shown or
	 * hidden.
	 */
	private Pair<String, Control> historySizeLabel;
}
