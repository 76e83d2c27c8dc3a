package app.utils.connman;

import java.util.UUID;

import org.apache.commons.math3.util.Pair;

import t3.utils.connman.errors.ConnectionException;

/**
 * Where the connection dialog gets its folders and parses pasted URIs from, and, when the dialog
 * is one step of a longer flow, how it steps back.
 */
public interface ConnectionSource {

    /** The folder entry with this id, or null. */
    CollectionNames getFolderFor(UUID folderId);

    /** The connection a URI describes, with the folder path the URI names. */
    Pair parseUri(String uri) throws ConnectionException;

    /** Whether Cancel steps back instead of closing; a source that is a single step has none. */
    default boolean hasPreviousStep() {
        return false;
    }

    default void goToPreviousStep() {
        throw new IllegalStateException("No previous step");
    }
}
