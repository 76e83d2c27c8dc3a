package t3.utils.importexport.source;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.document.Collection2;
import t3.utils.export.DataLocation;
import t3.utils.export.DocsTableViewStateConverter;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.mongo.DocumentCodec;

/**
 * The records of a CSV file read as documents: the first record names the fields, and each value
 * that reads as a number or a boolean is imported as one.
 */
public class CsvSource extends CollectionSource {

    private final Path path;
    private final CsvOptions options;
    private final int limit;
    private Reader reader;
    private CSVParser parser;

    /**
     * Opens the file, so that a missing file is known before the import starts.
     *
     * @param limit the most records read, or -1 for all of them
     */
    public CsvSource(DataLocation location, CsvOptions options, int limit) throws IOException {
        if (!(location instanceof DocsTableViewStateConverter file)) {
            throw new IOException("A CSV import reads a file, not " + location.getType());
        }
        this.path = file.getPath();
        this.options = options == null ? new CsvOptions() : options;
        this.limit = limit;
        this.reader = Files.newBufferedReader(path, StandardCharsets.UTF_8);
    }

    @Override
    public void open() throws Exception {
        if (reader == null) {
            reader = Files.newBufferedReader(path, StandardCharsets.UTF_8);
        }
        CSVFormat format = CSVFormat.DEFAULT.builder()
                .setDelimiter(options.delimiter)
                .setQuote(options.quoteChar)
                .setHeader()
                .setSkipHeaderRecord(true)
                .setAllowMissingColumnNames(true)
                .build();
        parser = format.parse(reader);
    }

    @Override
    public Iterator<Collection2> records() {
        Iterator<CSVRecord> records = parser.iterator();
        List<String> names = parser.getHeaderNames();
        return new Iterator<Collection2>() {
            private long read;

            @Override
            public boolean hasNext() {
                return (limit < 0 || read < limit) && records.hasNext();
            }

            @Override
            public Collection2 next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                read++;
                CSVRecord record = records.next();
                Document document = new Document();
                for (int i = 0; i < record.size(); i++) {
                    String name = i < names.size() && !names.get(i).isEmpty() ? names.get(i) : "field" + (i + 1);
                    document.append(name, toValue(record.get(i)));
                }
                return DocumentCodec.fromDocument(document);
            }
        };
    }

    /** The value as a number or boolean where it reads as one, otherwise the text itself. */
    private static Object toValue(String text) {
        if ("true".equals(text) || "false".equals(text)) {
            return Boolean.valueOf(text);
        }
        if (text.matches("-?\\d{1,18}")) {
            long value = Long.parseLong(text);
            return value == (int) value ? (Object) (int) value : (Object) value;
        }
        if (text.matches("-?\\d+\\.\\d+([eE][-+]?\\d+)?")) {
            return Double.valueOf(text);
        }
        return text;
    }

    @Override
    public void close() {
        try {
            if (parser != null) {
                parser.close();
            } else if (reader != null) {
                reader.close();
            }
        } catch (IOException e) {
            Logger.warn(e, "Could not close {}", path);
        }
        parser = null;
        reader = null;
    }

    @Override
    public String getDisplayString() {
        return path.toString();
    }
}
