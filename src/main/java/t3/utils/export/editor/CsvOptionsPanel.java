package t3.utils.export.editor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.export.fieldselect.FieldSelectorPanel;
import app.utils.document.Collection2;
import t3.utils.export.formatoptions.CsvDelimiter;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.formatoptions.LineEnding;
import t3.utils.export.unit.CsvExportDescriptor;
import t3.utils.mongo.DocumentCodec;

/**
 * Options panel of a CSV export: a Commons CSV preset, or a custom delimiter, quote character and
 * line ending, and the fields written, all stored in the unit's CSV options.
 */
public class CsvOptionsPanel extends AbstractExportPanel {

	/** Gives the listeners the CSV options of the unit that the panel edits. */
	static final class SettingsHolder {
		private final CsvExportDescriptor unit;

		SettingsHolder(CsvExportDescriptor unit) {
			this.unit = unit;
		}

		CsvOptions getSettings() {
			return unit.getCsvOptions();
		}
	}

	private static final String CUSTOM = "Custom";
	private static final String OTHER = "Other";

	final SettingsHolder settingsHolder;
	private Combo formatCombo;
	private Combo delimiterCombo;
	private Composite customDelimiterPanel;
	private Text delimiterText;
	private Text quoteText;
	private Combo lineEndingCombo;

	public CsvOptionsPanel(Composite parent, CsvExportDescriptor unit, Runnable onChange, Runnable onAction,
			Function connectionResolver, Supplier queryProvider, Supplier sourceProvider, Consumer previewResultReceiver) {
		settingsHolder = new SettingsHolder(unit);
		super(parent, unit, onChange, onAction, connectionResolver, queryProvider, sourceProvider, previewResultReceiver);
	}

	@Override
	protected void createOptions(Composite parent) {
		parent.setLayout(new GridLayout(2, false));

		new Label(parent, SWT.NONE).setText("Format:");
		formatCombo = new Combo(parent, SWT.READ_ONLY);
		formatCombo.add(CUSTOM);
		for (CSVFormat.Predefined format : CSVFormat.Predefined.values()) {
			formatCombo.add(format.name());
		}

		new Label(parent, SWT.NONE).setText("Delimiter:");
		Composite delimiterRow = new Composite(parent, SWT.NONE);
		delimiterRow.setLayout(new GridLayout(2, false));
		delimiterRow.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		delimiterCombo = new Combo(delimiterRow, SWT.READ_ONLY);
		for (CsvDelimiter delimiter : CsvDelimiter.values()) {
			delimiterCombo.add(delimiter.getDescription());
		}
		delimiterCombo.add(OTHER);
		customDelimiterPanel = new Composite(delimiterRow, SWT.NONE);
		customDelimiterPanel.setLayout(new GridLayout(1, false));
		delimiterText = new Text(customDelimiterPanel, SWT.BORDER);
		delimiterText.setTextLimit(1);
		delimiterText.setLayoutData(new GridData(30, SWT.DEFAULT));

		new Label(parent, SWT.NONE).setText("Quote character:");
		quoteText = new Text(parent, SWT.BORDER);
		quoteText.setTextLimit(1);
		quoteText.setLayoutData(new GridData(30, SWT.DEFAULT));

		new Label(parent, SWT.NONE).setText("Line ending:");
		lineEndingCombo = new Combo(parent, SWT.READ_ONLY);
		for (LineEnding ending : LineEnding.values()) {
			lineEndingCombo.add(ending.getDescription());
		}

		// The fields to choose from are those of the first records, as the preview reads them; a field that
		// later records have and the list does not offer is written after them. A source of several
		// collections (a database) has none to choose, so each collection's file gets its own fields.
		if (descriptor.getSource().isLeaf()) {
			Set<String> fieldNames = new LinkedHashSet<>();
			for (Object record : descriptor.previewRecords(connectionResolver.apply(descriptor.getSource().getConnectionId()), settingsProvider.get())) {
				fieldNames.addAll(DocumentCodec.toDocument((Collection2) record).keySet());
			}
			Composite fieldsHolder = new Composite(parent, SWT.NONE);
			fieldsHolder.setLayout(new GridLayout(1, false));
			fieldsHolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
			// Shown again, the list keeps the unit's choice: its unticked fields unticked, its chosen ones in their order.
			CsvOptions options = settingsHolder.getSettings();
			List<String> chosen = options.fields == null ? List.of() : options.fields.stream().filter(fieldNames::contains).toList();
			Iterator<String> inOrder = chosen.iterator();
			List<String> shown = fieldNames.stream().map(name -> chosen.contains(name) ? inOrder.next() : name).toList();
			new FieldSelectorPanel(fieldsHolder, new ArrayList<>(shown), options.unticked == null ? List.of() : options.unticked, names -> {
				settingsHolder.getSettings().fields = new ArrayList<>(names);
				settingsHolder.getSettings().unticked = fieldNames.stream().filter(name -> !names.contains(name)).toList();
			});
		}

		formatCombo.addSelectionListener(new CsvFormatSelectListener(this, formatCombo, delimiterText, delimiterCombo, customDelimiterPanel, quoteText, lineEndingCombo));
		delimiterCombo.addListener(SWT.Selection, e -> {
			String selected = delimiterCombo.getText();
			customDelimiterPanel.setVisible(selected.equals(OTHER));
			for (CsvDelimiter delimiter : CsvDelimiter.values()) {
				if (delimiter.getDescription().equals(selected)) settingsHolder.getSettings().delimiter = delimiter.getDelimiter();
			}
			if (selected.equals(OTHER) && !delimiterText.getText().isEmpty()) {
				settingsHolder.getSettings().delimiter = delimiterText.getText().charAt(0);
			}
			customChanged();
		});
		// Only typing counts as a change: the preset listener and refreshControls set these texts too.
		delimiterText.addListener(SWT.Modify, e -> {
			if (delimiterText.isFocusControl() && delimiterCombo.getText().equals(OTHER) && !delimiterText.getText().isEmpty()) {
				settingsHolder.getSettings().delimiter = delimiterText.getText().charAt(0);
				customChanged();
			}
		});
		quoteText.addListener(SWT.Modify, e -> {
			if (!quoteText.isFocusControl()) return;
			Character quote = quoteText.getText().isEmpty() ? null : quoteText.getText().charAt(0);
			if (quote == null ? settingsHolder.getSettings().quoteChar != null : !quote.equals(settingsHolder.getSettings().quoteChar)) {
				settingsHolder.getSettings().quoteChar = quote;
				customChanged();
			}
		});
		lineEndingCombo.addListener(SWT.Selection, e -> {
			settingsHolder.getSettings().unixLineEnding = lineEndingCombo.getText().equals(LineEnding.UNIX_LF.getDescription());
			customChanged();
		});
	}

	/** An option set by hand no longer follows a preset, so the format becomes "Custom". */
	private void customChanged() {
		settingsHolder.getSettings().formatName = CUSTOM;
		formatCombo.select(formatCombo.indexOf(CUSTOM));
		onChange.run();
	}

	@Override
	protected void refreshControls() {
		CsvOptions settings = settingsHolder.getSettings();
		int format = formatCombo.indexOf(settings.formatName);
		formatCombo.select(format < 0 ? formatCombo.indexOf(CUSTOM) : format);
		CsvDelimiter known = null;
		for (CsvDelimiter delimiter : CsvDelimiter.values()) {
			if (delimiter.getDelimiter() == settings.delimiter) known = delimiter;
		}
		delimiterCombo.select(delimiterCombo.indexOf(known == null ? OTHER : known.getDescription()));
		customDelimiterPanel.setVisible(known == null);
		String delimiter = known == null ? String.valueOf(settings.delimiter) : "";
		if (!delimiterText.getText().equals(delimiter)) delimiterText.setText(delimiter);
		String quote = settings.quoteChar == null ? "" : String.valueOf(settings.quoteChar);
		if (!quoteText.getText().equals(quote)) quoteText.setText(quote);
		lineEndingCombo.select(lineEndingCombo.indexOf((settings.unixLineEnding ? LineEnding.UNIX_LF : LineEnding.WINDOWS_LF).getDescription()));
	}
}
