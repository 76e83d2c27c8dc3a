/*
 * Handles a change of delimiter in the CSV format panel. It first makes sure the panel has a
 * CSVFormat. It then either reveals the free-text "Other" pane or applies the chosen delimiter to
 * the panel's format and stored delimiter. Unless that delimiter is rejected, it ends by switching
 * the preset combo to its "Custom" entry.
 */
package app.export.fieldselect;

import java.util.Arrays;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.formatoptions.CsvDelimiter;

class DelimiterSelectionListener extends SelectionAdapter {

    final CsvFormatPanel panel;
    final Combo delimiterCombo;
    final Combo choiceCombo;
    final Composite otherPane;
    final Text otherText;

    DelimiterSelectionListener(CsvFormatPanel panel, Combo delimiterCombo, Combo choiceCombo, Composite otherPane,
                               Text otherText) {
        this.panel = panel;
        this.delimiterCombo = delimiterCombo;
        this.choiceCombo = choiceCombo;
        this.otherPane = otherPane;
        this.otherText = otherText;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // A missing format is built lazily from the panel's current delimiter. With the preset
        // combo already on "Custom", only the delimiter is set; otherwise the panel's quote
        // character and record separator are carried over as well.
        if (panel.csvFormat == null)
            if (delimiterCombo.getItem(delimiterCombo.getSelectionIndex()).equals("Custom"))
                panel.csvFormat = CSVFormat.newFormat(panel.delimiter);
            else
                panel.csvFormat = CSVFormat.newFormat(panel.delimiter)
                        .withQuote(panel.quoteChar)
                        .withRecordSeparator(panel.separator);

        // Picking "Other" only shows and focuses the free-text pane, and requestLayout makes the
        // newly visible pane get laid out. This listener leaves the delimiter unchanged in that
        // case.
        if (choiceCombo.getText().equals("Other")) {
            otherPane.setVisible(true);
            otherText.setFocus();
            otherPane.requestLayout();
        } else {
            otherPane.setVisible(false);
            String delimiterString = choiceCombo.getText();
            // The combo text is matched against each CsvDelimiter description, and text that
            // matches none falls back to the comma delimiter.
            char delimiter = Arrays.stream(CsvDelimiter.values())
                    .filter(d -> d.getDescription().equals(delimiterString))
                    .findAny()
                    .orElse(CsvDelimiter.COMMA)
                    .getDelimiter();

            // CSVFormat rejects some delimiters, such as a line break. In that case the method
            // returns early, leaving the format, the stored delimiter and the preset combo
            // untouched.
            try {
                panel.csvFormat = panel.csvFormat.withDelimiter(delimiter);
            } catch (Exception e) {
                return;
            }
            // Reading the delimiter back from the format keeps panel.delimiter equal to what the
            // format actually holds.
            panel.delimiter = panel.csvFormat.getDelimiter();
        }

        delimiterCombo.select(delimiterCombo.indexOf("Custom"));
    }

}
