/*
 * Serializes an object to shell text through a SerializerTree that TreeFactory builds with the
 * jsonMode chosen at construction. It returns the text together with the paths, maximum depth and
 * maximum size the tree gathered while writing.
 */
package t3.utils.bson.shell;

import java.util.ArrayList;

import app.utils.EditorSettings;
import app.utils.Formatter;
import app.utils.JsonWriterOptions;

public class ConfigurableShellFormatter implements Formatter
{
    private boolean jsonMode;

    public ConfigurableShellFormatter(boolean jsonMode)
    {
        this.jsonMode = jsonMode;
    }

    @Override
    public EditorSettings format(Object object)
    {
        // format is the same as formatWithMode with the NONE option.
        return this.formatWithMode(object, JsonWriterOptions.NONE);
    }

    @Override
    public EditorSettings formatWithMode(Object object, JsonWriterOptions options)
    {
        StringBuilder builder = new StringBuilder();
        // A fresh tree is built on every call, so the state read below holds only this object's
        // results.
        SerializerTree tree = TreeFactory.create(jsonMode);
        tree.write(object, builder, options);

        ArrayList pages = tree.getState().getPaths();
        EditorSettings settings = new EditorSettings();

        settings.text = builder.toString();
        settings.paths = pages;
        settings.maxDepth = tree.getState().getMaxDepth();
        settings.maxSize = tree.getState().getMaxSize();

        return settings;
    }
}
