package t3.utils.components;

import java.util.HashMap;
import java.util.Map;

import t3.utils.state.ArgumentMap;

/**
 * Stored model of a query builder component, saved under its type and version, that creates the component's widget.
 */
public abstract class ComponentModel
{
    protected final Map<String, Object> values;

    protected ComponentModel()
    {
        this(new HashMap<>());
    }

    protected ComponentModel(Map values)
    {
        this.values = values;
    }

    public abstract int getVersion();

    public abstract String getType();

    public abstract ComponentWidget createComponent(ArgumentMap arguments);
}
