package t3.utils.document;

/**
 * A tab that a tab type ({@link DocumentNode}) opens from its arguments.
 */
public interface DocumentTab extends DocumentPage
{
}
