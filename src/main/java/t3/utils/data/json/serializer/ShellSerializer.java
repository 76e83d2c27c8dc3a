package t3.utils.data.json.serializer;

import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

import app.utils.document.Database;
import t3.utils.mongo.DocumentCodec;

/**
 * Writes documents as mongo shell JSON, the form the shell and the JSON parser read back.
 */
public class ShellSerializer {

    private final JsonWriterSettings settings;

    private ShellSerializer(JsonWriterSettings settings) {
        this.settings = settings;
    }

    /**
     * @param indent whether the JSON is spread over indented lines
     */
    public static ShellSerializer create(boolean indent) {
        return new ShellSerializer(JsonWriterSettings.builder().outputMode(JsonMode.SHELL).indent(indent).build());
    }

    public String serialize(Database document) {
        return DocumentCodec.toDocument(document).toJson(settings);
    }
}
