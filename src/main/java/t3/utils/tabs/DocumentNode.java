package t3.utils.tabs;

import java.util.Map;

import app.utils.EditionFeature;

/**
 * Stored type of a main-window tab (tasks, index manager, imports, migrations, collection
 * history), saved under its type name and version, that opens the live tab from arguments.
 */
public abstract class DocumentNode extends t3.utils.document.DocumentNode
{
    protected DocumentNode()
    {
    }

    protected DocumentNode(Map values)
    {
        super(values);
    }

    /** The edition feature that the tab needs; null when every edition may open it. */
    public EditionFeature getAppFeature()
    {
        return null;
    }
}
