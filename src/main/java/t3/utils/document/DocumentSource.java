package t3.utils.document;

/**
 * A source of documents that can be exported; export sources extend it with their defaults.
 */
public interface DocumentSource {
}
