package t3.utils.components;

import java.util.HashMap;
import java.util.Map;

import t3.utils.state.ArgumentMap;
import t3.utils.state.DocumentNode;

/**
 * Stored model of a query builder component, saved under its type and version, that creates the component's widget.
 */
public abstract class ComponentModel extends DocumentNode
{
    protected final Map<String, Object> values;

    protected ComponentModel()
    {
        this(new HashMap<>());
    }

    protected ComponentModel(Map values)
    {
        super(values);
        this.values = values;
    }

    public abstract int getVersion();

    public abstract String getType();

    public abstract ComponentWidget createComponent(ArgumentMap arguments);
}
