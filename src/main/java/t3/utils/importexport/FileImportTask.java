package t3.utils.importexport;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import app.utils.document.Collection2;
import app.utils.document.Database;
import app.utils.document.DocumentNode;
import t3.utils.data.importexport.sink.ProgressCallback;
import t3.utils.data.importexport.sink.Sink;
import t3.utils.extjson.JsonParser2;
import t3.utils.importexport.source.CollectionSource;
import t3.utils.importexport.task.ExportTask;

/**
 * Checks that a JSON file holds valid documents (one array of documents, or documents one after
 * another) before it is imported; the task fails at the first document that does not parse.
 */
class FileImportTask extends ExportTask {

    FileImportTask(String path) {
        super(new JsonFileSource(Path.of(path)), new CountingSink());
    }

    /** The documents of a JSON text (a file, or the clipboard), parsed when the source opens. */
    static final class JsonFileSource extends CollectionSource {

        private final String origin;
        private final Callable<String> text;
        private List<Collection2> documents = List.of();

        JsonFileSource(Path path) {
            this(path.toString(), () -> Files.readString(path, StandardCharsets.UTF_8));
        }

        JsonFileSource(String origin, Callable<String> text) {
            this.origin = origin;
            this.text = text;
        }

        @Override
        public void open() throws Exception {
            documents = parseDocuments(text.call(), origin);
        }

        /** The documents of a JSON text: one array of documents, or documents one after another. */
        static List<Collection2> parseDocuments(String text, String origin) throws Exception {
            List<Collection2> parsed = new ArrayList<>();
            if (JsonParser2.looksLikeArray(text)) {
                for (DocumentNode element : JsonParser2.parseArray(text, false).getElements()) {
                    if (!(element instanceof Database object)) {
                        throw new IOException("The array in " + origin + " holds a value that is not a document");
                    }
                    Collection2 document = new Collection2("", "_id");
                    for (DocumentNode child : new ArrayList<>(object.getChildren())) {
                        document.appendChild(child);
                    }
                    parsed.add(document);
                }
            } else {
                for (String json : splitDocuments(text)) {
                    parsed.add(JsonParser2.parse(json));
                }
            }
            return parsed;
        }

        /** The top-level {...} blocks of the text, found by brace depth outside strings. */
        private static List<String> splitDocuments(String text) {
            List<String> parts = new ArrayList<>();
            int depth = 0;
            int start = -1;
            char quote = 0;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (quote != 0) {
                    if (c == '\\') i++;
                    else if (c == quote) quote = 0;
                } else if (c == '"' || c == '\'') {
                    quote = c;
                } else if (c == '{') {
                    if (depth++ == 0) start = i;
                } else if (c == '}' && depth > 0 && --depth == 0) {
                    parts.add(text.substring(start, i + 1));
                }
            }
            if (depth != 0 || (parts.isEmpty() && !text.isBlank())) {
                parts.add(start >= 0 ? text.substring(start) : text);
            }
            return parts;
        }

        @Override
        public long count() {
            return documents.size();
        }

        @Override
        public Iterator<Collection2> records() {
            return documents.iterator();
        }

        @Override
        public void close() {
            documents = List.of();
        }

        @Override
        public String getDisplayString() {
            return origin;
        }
    }

    /** Takes the validated documents without storing them. */
    private static final class CountingSink implements Sink {

        @Override
        public void open() {
        }

        @Override
        public void write(Collection2 d, ProgressCallback cb) {
            if (cb != null) cb.advance(1);
        }

        @Override
        public void close() {
        }
    }
}
