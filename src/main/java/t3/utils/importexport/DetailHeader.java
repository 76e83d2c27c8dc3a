package t3.utils.importexport;

import java.nio.file.Path;

import t3.utils.data.importexport.sink.Sink;
import t3.utils.importexport.source.CollectionSource;

/**
 * One source of an export unit with the sink its documents go to, the format it is written in and,
 * for file exports, the file it is written to.
 */
class DetailHeader {

    private final String type;
    private final CollectionSource source;
    private final Sink sink;
    private final Path outputPath;

    DetailHeader(String type, CollectionSource source, Sink sink) {
        this(type, source, sink, null);
    }

    DetailHeader(String type, CollectionSource source, Sink sink, Path outputPath) {
        this.type = type;
        this.source = source;
        this.sink = sink;
        this.outputPath = outputPath;
    }

    String getType() {
        return type;
    }

    CollectionSource getSource() {
        return source;
    }

    Sink getSink() {
        return sink;
    }

    boolean hasOutputPath() {
        return outputPath != null;
    }

    Path getOutputPath() {
        return outputPath;
    }
}
