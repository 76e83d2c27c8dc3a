package t3.utils.json.shell.format;

import app.utils.Formatter;
import t3.utils.bson.shell.ConfigurableShellFormatter;
import t3.utils.json.shell.options.ShellOptions;

/**
 * Writes a value (document, list or plain value) as mongo shell text, for the query builder's
 * value fields.
 */
public final class ShellFormatter {

    private final Formatter formatter;

    private final ShellOptions options;

    private ShellFormatter(ShellOptions options) {
        this.options = options;
        this.formatter = options.isJson() ? new ConfigurableShellFormatter(true) : new t3.utils.bson.shell.ShellFormatter();
    }

    public static ShellFormatter create() {
        return withOptions(ShellOptions.defaults());
    }

    public static ShellFormatter withOptions(ShellOptions options) {
        return new ShellFormatter(options);
    }

    public String format(Object value) {
        return formatter.formatWithMode(value, options.getMode()).text;
    }
}
