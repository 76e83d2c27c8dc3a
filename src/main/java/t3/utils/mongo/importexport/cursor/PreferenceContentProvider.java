package t3.utils.mongo.importexport.cursor;

import java.util.Iterator;

import app.utils.document.Collection2;

/**
 * The documents of an open {@link DocumentCursor}, one node tree at a time.
 */
public interface PreferenceContentProvider extends Iterator<Collection2> {
}
