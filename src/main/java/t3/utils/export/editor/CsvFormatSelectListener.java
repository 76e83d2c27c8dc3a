/*
 * Reacts to a choice in the CSV format combo. It loads the delimiter, quote and line ending of the
 * matching Commons CSV predefined format into the panel's widgets and stored settings. It then
 * refreshes the panel and fires its change callback. The owning panel supplies the settings
 * holder, refreshControls and onChange, and the widgets it passes in are changed directly.
 */
package t3.utils.export.editor;

import java.util.Arrays;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import app.utils.Platform;
import t3.utils.export.formatoptions.CsvDelimiter;
import t3.utils.export.formatoptions.LineEnding;

class CsvFormatSelectListener extends SelectionAdapter {

	final Combo formatCombo;
	final Text delimiterText;
	final Combo delimiterCombo;
	final Composite customDelimiterPanel;
	final Text quoteText;
	final Combo lineEndingCombo;
	final CsvOptionsPanel owner;

	CsvFormatSelectListener(CsvOptionsPanel panel, Combo formatCombo, Text delimiterText, Combo delimiterCombo, Composite customDelimiterPanel, Text quoteText, Combo lineEndingCombo) {
		this.owner = panel;
		this.formatCombo = formatCombo;
		this.delimiterText = delimiterText;
		this.delimiterCombo = delimiterCombo;
		this.customDelimiterPanel = customDelimiterPanel;
		this.quoteText = quoteText;
		this.lineEndingCombo = lineEndingCombo;
	}

	@Override
	public void widgetSelected(SelectionEvent arg0) {
		final String id = formatCombo.getText();
		owner.settingsHolder.getSettings().formatName = id;
		// The name is stored before this check, so choosing "Custom" keeps whatever delimiter,
		// quote and line ending are already set and skips the refresh and the change callback.
		if (id.equals("Custom")) return;

		// CSVFormat.valueOf looks up a predefined format by its name, so every combo entry other
		// than "Custom" must match one of those names.
		CSVFormat format = CSVFormat.valueOf(formatCombo.getText());
		// The custom text is cleared first, so a delimiter found in CsvDelimiter leaves it empty.
		delimiterText.setText("");
		CsvDelimiter d = Arrays.stream(CsvDelimiter.values()).filter(r -> r.getDelimiter() == format.getDelimiter()).findAny().orElse(null);
		// The format's delimiter matches no CsvDelimiter entry, so the combo is set to "Other",
		// the custom panel is shown and its text holds the delimiter character.
		if (d == null) {
			delimiterCombo.select(delimiterCombo.indexOf("Other"));
			customDelimiterPanel.setVisible(true);
			delimiterText.setText(Character.toString(format.getDelimiter()));
		} else {
			customDelimiterPanel.setVisible(false);
			delimiterCombo.select(delimiterCombo.indexOf(d.getDescription()));
		}
		// A format with no quote character leaves the quote field empty.
		String quoteString = format.getQuoteCharacter() == null ? "" : String.valueOf(format.getQuoteCharacter());
		quoteText.setText(quoteString);
		LineEnding newline;
		// The displayed line ending follows the host OS for DEFAULT, is Unix for MYSQL, and is
		// Windows for every other predefined format.
		if (format == CSVFormat.DEFAULT) newline = Platform.isWindows() ? LineEnding.WINDOWS_LF : LineEnding.UNIX_LF;
		else if (format == CSVFormat.MYSQL) newline = LineEnding.UNIX_LF;
		else newline = LineEnding.WINDOWS_LF;
		lineEndingCombo.select(lineEndingCombo.indexOf(newline.getDescription()));
		owner.settingsHolder.getSettings().delimiter = format.getDelimiter();
		// This flag is derived from the format's record separator rather than from the combo
		// choice above, and it is true only when that separator is exactly "\n".
		owner.settingsHolder.getSettings().unixLineEnding = format.getRecordSeparator().equals("\n");
		owner.settingsHolder.getSettings().quoteChar = format.getQuoteCharacter();
		owner.refreshControls();
		owner.onChange.run();
	}
}
