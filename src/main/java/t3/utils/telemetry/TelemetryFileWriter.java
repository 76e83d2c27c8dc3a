/*
 * Appends each telemetry event it receives, once initialize registers it, as one JSON line in a
 * log file in the user's home directory, stamped with the current time and event name.
 */
package t3.utils.telemetry;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.Instant;

import org.apache.commons.io.FileUtils;
import org.bson.Document;
import org.pmw.tinylog.Logger;

public enum TelemetryFileWriter implements TelemetryListener {
    INSTANCE;

    private final Path logFile;

    TelemetryFileWriter() {
        logFile = Path.of(System.getProperty("user.home")).resolve("dbtool-telemetry.log");
    }

    public void initialize() {
        Telemetry.INSTANCE.addListener(this);
    }

    @Override
    public void receive(TelemetryEvent telemetryEvent, Document document) {
        Document documentToLog = new Document().append("time", Instant.now().toString()).append("event", telemetryEvent.toString());
        if (document != null) {
            // Details are merged after time and event, so details keys with those names overwrite
            // them.
            documentToLog.putAll(document);
        }

        writeToFile(documentToLog);
    }

    private void writeToFile(Document doc) {
        try {
            // Append mode keeps earlier records, and a write failure is only logged, never thrown.
            FileUtils.writeStringToFile(logFile.toFile(), doc.toJson() + System.lineSeparator(), StandardCharsets.UTF_8, true);
        } catch (IOException e) {
            Logger.error(e);
        }
    }
}
