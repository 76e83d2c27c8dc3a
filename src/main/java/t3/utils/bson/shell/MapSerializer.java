/*
 * Writes a java.util.Map on one line as { key : value, ... }. Each key and value goes back through
 * the shared SerializerTree with NONE, so no incoming option reaches them.
 */
package t3.utils.bson.shell;

import java.util.Map;
import java.util.Set;

import app.utils.JsonWriterOptions;

class MapSerializer extends ContainerSerializer
{
    MapSerializer(SerializerTree tree)
    {
        super(tree);
    }

    @Override
    public void write(Object object, StringBuilder builder, JsonWriterOptions options)
    {
        Map map = (Map)object;

        @SuppressWarnings("unchecked")
        Set<Map.Entry<?,?>> entries = map.entrySet();

        JsonWriterOptions childOptions = JsonWriterOptions.NONE;

        appendText(builder, "{ ");

        int i = 0;
        for(Map.Entry<?,?> entry : entries)
        {
            if(i > 0)
                appendText(builder, ", ");

            tree.write(entry.getKey(), builder, childOptions);
            appendText(builder, " : ");

            tree.write(entry.getValue(), builder, childOptions);

            i++;
        }

        // An empty map gives "{  }" with two spaces, because each brace carries its own space.
        appendText(builder, " }");
    }
}
