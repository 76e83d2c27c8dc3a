package t3.utils.tools;

/**
 * A tool executable config as the settings save it: under a key for the tool and its source, with a
 * value that holds the tool name, source and path.
 */
public class HistoryRetention extends ToolConfig {
    private static final String SEPARATOR = "|";

    public HistoryRetention(String toolName, ToolSource source, String path) {
        super(toolName, source, path);
    }

    /** The key under which the config of the given tool and source is saved. */
    public static String keyFor(String toolName, ToolSource source) {
        return toolName + "." + source.getPropertiesKey();
    }

    /** The config saved as the given value, or null when the value is not one. */
    static HistoryRetention fromValue(String value) {
        if (value == null) {
            return null;
        }
        String[] parts = value.split("\\" + SEPARATOR, 3);
        if (parts.length < 3) {
            return null;
        }
        ToolSource source = ToolSource.fromPropertiesKey(parts[1]);
        if (source == null) {
            return null;
        }
        return new HistoryRetention(parts[0], source, parts[2]);
    }

    public String getKey() {
        return keyFor(getToolName(), getSource());
    }

    public String getValue() {
        return getToolName() + SEPARATOR + getSource().getPropertiesKey() + SEPARATOR + getPath();
    }

    @Override
    public String toString() {
        return getValue();
    }
}
