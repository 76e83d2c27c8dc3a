package t3.utils.document;

/**
 * Content that a tab type ({@link DocumentNode}) opens from its arguments.
 */
public interface DocumentPage
{
}
