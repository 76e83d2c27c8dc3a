package t3.utils.document;

import java.util.HashMap;
import java.util.Map;

import t3.utils.config.ArgumentMap;

/**
 * Stored type of a tab (onboarding, aggregation stage, ...), saved under its type name and version
 * with its values, that opens the live tab from arguments.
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

    /** opens the type's content as a page; types that open tabs give their tab */
    public DocumentPage newPage(ArgumentMap args)
    {
        return openTab(args);
    }

    /** opens the type's tab; a type that only makes pages overrides newPage instead */
    public DocumentTab openTab(ArgumentMap args)
    {
        throw new UnsupportedOperationException(getType() + " opens pages, not tabs");
    }
}
