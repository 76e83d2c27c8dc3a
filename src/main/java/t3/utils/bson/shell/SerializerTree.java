package t3.utils.bson.shell;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import com.mongodb.DBRef;

import app.utils.JsonWriterOptions;
import app.utils.document.ContainerElement;
import app.utils.document.DocumentNode;

/**
 * Picks the serializer for each value by its class and writes it, keeping the indent level, the
 * paths written and the depth and size reached in its State.
 */
class SerializerTree
{
    private final Map<Class<?>, ValueSerializer> serializers = new HashMap<>();
    private final DoubleFormatter doubleFormatter = new DoubleFormatter();
    private final State state = new State();
    private int nesting = 0;

    void register(Class<?> type, ValueSerializer serializer)
    {
        serializers.put(type, serializer);
    }

    public State getState()
    {
        return state;
    }

    public void write(Object object, StringBuilder builder, JsonWriterOptions options)
    {
        nesting++;
        try
        {
            writeValue(object, builder, options);
        }
        finally
        {
            nesting--;
        }

        if(nesting == 0)
        {
            for(String line : builder.toString().split("\n"))
                state.maxSize = Math.max(state.maxSize, line.length());
        }
    }

    private void writeValue(Object object, StringBuilder builder, JsonWriterOptions options)
    {
        if(object == null)
        {
            builder.append("null");
            return;
        }

        ValueSerializer serializer = find(object.getClass());
        if(serializer != null)
        {
            if(object instanceof DocumentNode)
                state.addPath(((DocumentNode)object).getPath());
            serializer.write(object, builder, options);
        }
        else if(object instanceof ContainerElement)
            writeArrayField((ContainerElement)object, builder, options);
        else if(object instanceof DocumentNode)
            writeField((DocumentNode)object, builder, options);
        else if(object instanceof String)
            writeString((String)object, builder);
        else if(object instanceof Double)
            builder.append(doubleFormatter.format(object.toString()).replaceFirst("^-?\\d+$", "$0.0"));
        else if(object instanceof Collection)
            writeList((Collection<?>)object, builder);
        else if(object instanceof DBRef ref)
        {
            Document fields = new Document("$ref", ref.getCollectionName()).append("$id", ref.getId());
            writeValue(ref.getDatabaseName() == null ? fields : fields.append("$db", ref.getDatabaseName()), builder, options);
        }
        else
            builder.append(object);
    }

    private ValueSerializer find(Class<?> type)
    {
        for(Class<?> c = type; c != null; c = c.getSuperclass())
        {
            ValueSerializer serializer = serializers.get(c);
            if(serializer != null)
                return serializer;
        }
        for(Map.Entry<Class<?>, ValueSerializer> entry : serializers.entrySet())
        {
            if(entry.getKey().isInterface() && entry.getKey().isAssignableFrom(type))
                return entry.getValue();
        }
        return null;
    }

    private void writeName(DocumentNode node, StringBuilder builder, JsonWriterOptions options)
    {
        state.addPath(node.getPath());
        if(JsonWriterOptions.FIELD_WITH_FULL_PATHNAME == options)
        {
            writeString(node.getPath(), builder);
            builder.append(" : ");
        }
        else if(JsonWriterOptions.FIELD_VALUE_ONLY != options && !(node.getParent() instanceof ContainerElement
                && !(node.getParent() instanceof app.utils.document.Database)))
        {
            // Array elements carry their index as name, which the shell does not show.
            writeString(node.getName(), builder);
            builder.append(" : ");
        }
    }

    private void writeField(DocumentNode node, StringBuilder builder, JsonWriterOptions options)
    {
        writeName(node, builder, options);
        write(node.getValue(), builder, options == JsonWriterOptions.CUT_OFF_BINARY_BLOBS ? options : JsonWriterOptions.NONE);
    }

    private void writeArrayField(ContainerElement array, StringBuilder builder, JsonWriterOptions options)
    {
        writeName(array, builder, options);
        JsonWriterOptions childOptions = options == JsonWriterOptions.CUT_OFF_BINARY_BLOBS ? options : JsonWriterOptions.NONE;

        builder.append("[");
        state.indentIn();
        int i = 0;
        for(DocumentNode child : array.getChildren())
        {
            builder.append(i++ > 0 ? ",\n" : "\n");
            builder.append(state.getIndent());
            write(child, builder, childOptions);
        }
        state.indentOut();
        if(i > 0)
            builder.append('\n').append(state.getIndent());
        builder.append("]");
    }

    private void writeList(Collection<?> list, StringBuilder builder)
    {
        builder.append("[ ");
        int i = 0;
        for(Object item : list)
        {
            if(i++ > 0)
                builder.append(", ");
            write(item, builder, JsonWriterOptions.NONE);
        }
        builder.append(" ]");
    }

    private void writeString(String text, StringBuilder builder)
    {
        builder.append('"');
        for(char c : text.toCharArray())
        {
            switch(c)
            {
                case '"': builder.append("\\\""); break;
                case '\\': builder.append("\\\\"); break;
                case '\n': builder.append("\\n"); break;
                case '\r': builder.append("\\r"); break;
                case '\t': builder.append("\\t"); break;
                default:
                    if(c < 0x20)
                        builder.append(String.format("\\u%04x", (int)c));
                    else
                        builder.append(c);
            }
        }
        builder.append('"');
    }

    /**
     * What a write leaves behind: the indent level, the paths of the fields written, and the
     * deepest level and longest line reached.
     */
    static class State
    {
        private static final String INDENT = "    ";

        private final ArrayList<String> paths = new ArrayList<>();
        private int depth = 0;
        private int maxDepth = 0;
        private long maxSize = 0;

        String getIndent()
        {
            return INDENT.repeat(depth);
        }

        void indentIn()
        {
            depth++;
            maxDepth = Math.max(maxDepth, depth);
        }

        void indentOut()
        {
            depth = Math.max(0, depth - 1);
        }

        void addPath(String path)
        {
            if(path != null && !path.isEmpty())
                paths.add(path);
        }

        public ArrayList<String> getPaths()
        {
            return paths;
        }

        public int getMaxDepth()
        {
            return maxDepth;
        }

        public long getMaxSize()
        {
            return maxSize;
        }
    }
}
