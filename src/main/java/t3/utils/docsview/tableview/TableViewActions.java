package t3.utils.docsview.tableview;

import java.util.List;

import app.utils.ClipboardUtils;

/**
 * Copies rows of the table view to the clipboard, as CSV or as tab-separated text that Excel
 * pastes into cells, with or without the column headers.
 */
public class TableViewActions
{
    private final List<String> headers;
    private final List<List<String>> rows;

    /** The headers and the cell texts of the rows to copy, in column order. */
    public TableViewActions(List<String> headers, List<List<String>> rows)
    {
        this.headers = headers;
        this.rows = rows;
    }

    public void copyAsCsv(boolean includeHeaders)
    {
        ClipboardUtils.copyText(join(includeHeaders, ',', true));
    }

    public void copyForExcel(boolean includeHeaders)
    {
        ClipboardUtils.copyText(join(includeHeaders, '\t', false));
    }

    private String join(boolean includeHeaders, char separator, boolean csv)
    {
        StringBuilder text = new StringBuilder();
        if (includeHeaders) {
            appendLine(text, headers, separator, csv);
        }
        for (List<String> row : rows) {
            appendLine(text, row, separator, csv);
        }
        return text.toString();
    }

    private static void appendLine(StringBuilder text, List<String> cells, char separator, boolean csv)
    {
        for (int i = 0; i < cells.size(); i++) {
            if (i > 0) {
                text.append(separator);
            }
            String cell = cells.get(i) == null ? "" : cells.get(i);
            if (csv && (cell.indexOf(',') >= 0 || cell.indexOf('"') >= 0 || cell.indexOf('\n') >= 0)) {
                text.append('"').append(cell.replace("\"", "\"\"")).append('"');
            }
            else {
                // Excel cells cannot hold tabs or line breaks in pasted text
                text.append(csv ? cell : cell.replace('\t', ' ').replace('\n', ' '));
            }
        }
        text.append(System.lineSeparator());
    }
}
