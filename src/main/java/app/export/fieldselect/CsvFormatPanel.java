package app.export.fieldselect;

import java.util.Arrays;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.formatoptions.CsvDelimiter;

/**
 * Lets the user pick the CSV format of an export: a predefined format, or a custom one with its
 * own delimiter.
 */
class CsvFormatPanel {

    private static final String[] FORMATS = { "Default", "Excel", "RFC4180", "Custom" };

    /**
     * Made on the first delimiter choice from the delimiter, quote and record separator below.
     */
    CSVFormat csvFormat;
    char delimiter = ',';
    Character quoteChar = '"';
    String separator = "\r\n";

    CsvFormatPanel(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(2, false));
        panel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        new Label(panel, SWT.NONE).setText("Format:");
        Combo formatCombo = new Combo(panel, SWT.READ_ONLY);
        formatCombo.setItems(FORMATS);
        formatCombo.select(0);

        new Label(panel, SWT.NONE).setText("Delimiter:");
        Combo choiceCombo = new Combo(panel, SWT.READ_ONLY);
        Arrays.stream(CsvDelimiter.values()).forEach(d -> choiceCombo.add(d.getDescription()));
        choiceCombo.add("Other");
        choiceCombo.select(0);

        new Label(panel, SWT.NONE);
        Composite otherPane = new Composite(panel, SWT.NONE);
        otherPane.setLayout(new GridLayout(2, false));
        new Label(otherPane, SWT.NONE).setText("Other delimiter:");
        Text otherText = new Text(otherPane, SWT.BORDER);
        otherText.setTextLimit(1);
        otherPane.setVisible(false);

        formatCombo.addListener(SWT.Selection, e -> selectFormat(formatCombo.getText()));
        choiceCombo.addSelectionListener(new DelimiterSelectionListener(this, formatCombo, choiceCombo, otherPane, otherText));
        // A typed delimiter applies as soon as it is there; the format then counts as custom.
        otherText.addModifyListener(e -> {
            if (otherText.getText().length() == 1 && csvFormat != null) {
                csvFormat = csvFormat.withDelimiter(otherText.getText().charAt(0));
                delimiter = csvFormat.getDelimiter();
                formatCombo.select(formatCombo.indexOf("Custom"));
            }
        });
    }

    private void selectFormat(String name) {
        switch (name) {
            case "Default" -> csvFormat = CSVFormat.DEFAULT;
            case "Excel" -> csvFormat = CSVFormat.EXCEL;
            case "RFC4180" -> csvFormat = CSVFormat.RFC4180;
            default -> {
                return;
            }
        }
        delimiter = csvFormat.getDelimiter();
        quoteChar = csvFormat.getQuoteCharacter();
        separator = csvFormat.getRecordSeparator();
    }

}
