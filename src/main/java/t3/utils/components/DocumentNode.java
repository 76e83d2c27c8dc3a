package t3.utils.components;

import java.util.HashMap;
import java.util.Map;

import t3.utils.state.ArgumentMap;

/**
 * Stored state of a component, saved under its type and version, that creates the live component from its values.
 */
public abstract class DocumentNode
{
    protected final Map<String, Object> values;

    protected DocumentNode()
    {
        this(new HashMap<>());
    }

    protected DocumentNode(Map values)
    {
        this.values = values;
    }

    public abstract int getVersion();

    public abstract String getType();

    public abstract ComponentInstance createInstance(ArgumentMap args);
}
