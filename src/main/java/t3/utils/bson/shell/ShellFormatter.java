/*
 * Serializes an object to shell text through a default SerializerTree from TreeFactory. It returns
 * the text together with the paths, maximum depth and maximum size gathered while writing; format
 * is formatWithMode with NONE.
 */
package t3.utils.bson.shell;

import java.util.ArrayList;

import app.utils.EditorSettings;
import app.utils.Formatter;
import app.utils.JsonWriterOptions;

public class ShellFormatter implements Formatter
{
    @Override
    public EditorSettings format(Object object)
    {
        return this.formatWithMode(object, JsonWriterOptions.NONE);
    }

    @Override
    public EditorSettings formatWithMode(Object object, JsonWriterOptions options)
    {
        StringBuilder builder = new StringBuilder();
        // A new tree on every call keeps the gathered state limited to this one object.
        SerializerTree tree = TreeFactory.create();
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
