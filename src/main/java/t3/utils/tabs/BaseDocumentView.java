package t3.utils.tabs;

/**
 * Describes a kind of view inside a tab by the type name under which it is saved and found.
 */
public abstract class BaseDocumentView
{
    public abstract String getType();
}
