/*
 * Runs a parsed query against each given collection on a background thread. It reports document
 * leaves whose field name, value or both match a search string, by substring or regular
 * expression, with optional case sensitivity. Matches are gathered in batches of ten and handed to
 * the consumer on the SWT UI thread. The cancel callback is posted to the UI thread when the run
 * ends for any reason. The volatile stopped flag is shared between caller and worker: stop sets
 * it, and the worker checks it between collections, documents and leaves.
 */
package app.utils;

import com.mongodb.MongoQueryException;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import org.bson.Document;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.document.Collection2;
import app.utils.document.DocumentNode;
import t3.utils.query.model.ParsedQuery;
import t3.utils.mongo.DocumentCodec;

/**
 * Searches field names and values of collection documents in a background thread
 */
public class ValueSearcher {

	/**
	 * Starts true, so isSearching is false before the first search; the worker sets it back to
	 * true when it finishes.
	 */
	private volatile boolean stopped = true;
	private Consumer resultConsumer;
	private BackgroundTask searchThread = null;
	/**
	 * Cleared at the start of each run and set only when the run ends through the outer catch.
	 */
	private Exception error = null;

	public void search(List collections,
	                   String searchString,
	                   boolean matchCase,
	                   boolean useRegExp,
	                   ParsedQuery pQuery,
	                   Consumer consumer,
	                   Runnable onCancel,
	                   Options options) {

		// While a previous run is still alive, calling search only requests that it stop and
		// returns without starting a new one, so the caller must call again once it has ended.
		if ((searchThread != null) && (searchThread.isAlive())) {
			stop();
			return;
		}

		// Stored in a field because deliverResults reads it from the worker thread.
		this.resultConsumer = consumer;
		// reset stopped flag
		this.stopped = false;

		// search is stopped or isn't running, so start new search
		this.searchThread = new BackgroundTask(() -> {
			// reset error
			this.error = null;
			try {
				// Pending entries not yet delivered; count tracks how many have been added since
				// the last delivery.
				List toSend = new ArrayList();
				int count = 0;
				int sendSize = 10;

				// iterate through collections
				for (MongoCollection col : new ArrayList<MongoCollection>(collections)) {
					// A stop request skips the remaining collections, but the batch already
					// gathered is still delivered after the loop.
					if (stopped) break;
					try {

						// Every collection is queried with the same parsed filter, projection,
						// sort, skip and limit.
						MongoCursor cursor = col.find(pQuery.getFilter())
								.projection(pQuery.getProjection())
								.sort(pQuery.getSort())
								.skip(pQuery.getSkip())
								.limit(pQuery.getLimit()).iterator();

						while (!stopped && cursor.hasNext()) {
							// Each result is converted to a node tree, and only its leaf nodes are
							// tested.
							Collection2 doc = DocumentCodec.fromDocument((Document) cursor.next());
							doc.setKey("_id");
							for (DocumentNode node : (List<DocumentNode>) doc.getLeaves()) {
								if (stopped) break;

								// check if name or value matches
								boolean nameMatches = matchesName(node, searchString, matchCase, useRegExp);
								boolean valueMatch = matchesValue(node, searchString, matchCase, useRegExp);

								// In VALUE_NAME mode a leaf yields at most one entry, tagged
								// VALUE_NAME, VALUE or NAME according to which tests matched.
								if (Options.VALUE_NAME == options) {
									// can be both name and value
									if (valueMatch && nameMatches) {
										// if both name and value, then add to result list
										toSend.add(new DocumentEntry(col.getNamespace().getDatabaseName(), col.getNamespace().getCollectionName(), node, Options.VALUE_NAME,
												searchString, useRegExp, matchCase));

										count++;
									} else if (valueMatch) {
										// add value match
										toSend.add(new DocumentEntry(col.getNamespace().getDatabaseName(), col.getNamespace().getCollectionName(), node, Options.VALUE,
												searchString, useRegExp, matchCase));
										count++;
									} else if (nameMatches) {
										toSend.add(new DocumentEntry(col.getNamespace().getDatabaseName(), col.getNamespace().getCollectionName(), node, Options.NAME,
												searchString, useRegExp, matchCase));
										count++;
									}
								} else if (Options.NAME == options) {
									if (nameMatches) {
										toSend.add(new DocumentEntry(col.getNamespace().getDatabaseName(), col.getNamespace().getCollectionName(), node, options,
												searchString, useRegExp, matchCase));

										count++;
									}
								} else {
									// Any options value other than VALUE_NAME, NAME or VALUE,
									// including null, collects nothing.
									if (Options.VALUE == options && valueMatch) {
										toSend.add(new DocumentEntry(col.getNamespace().getDatabaseName(), col.getNamespace().getCollectionName(), node, options,
												searchString, useRegExp, matchCase));

										count++;
									}
								}

								// send data to main thread
								if (count == sendSize) {
									deliverResults(toSend);
									// clear list
									count = 0;
									toSend.clear();
								}
							}
						}
						cursor.close();
					} catch (MongoQueryException e) {
						// query failed for this collection, skip it
						Logger.error(e, "Error occurred while searching for values", e);
					}
				}

				// send remaining data
				if (count > 0) {
					deliverResults(toSend);
					// clear list
					toSend.clear();
				}

			} catch (Exception e) {
				Logger.error(e, "Error occurred while searching for values", e);
				this.error = e;
			} finally {
				// The finally block runs after normal ends, stop requests and failures alike, so
				// onCancel is posted every time the display is usable, and stopped is reset last.
				Display display = Display.getDefault();
				if (display != null && !display.isDisposed()) {
					display.asyncExec(onCancel);
				}
				this.stopped = true;
			}
		}, "ValueSearcher search values");
		this.searchThread.start();
	}

	/**
	 * Stop search
	 */
	public void stop() {
		stopped = true;
	}

	/**
	 * Send data to main thread
	 */
	private void deliverResults(List list) {
		// syncExec blocks the worker until the consumer has run on the UI thread; with a disposed
		// display the batch is not delivered.
		Display display = Display.getDefault();
		if (display != null && !display.isDisposed()) {
			display.syncExec(() -> {
				resultConsumer.accept(list);
			});
		}
	}

	/**
	 * Return true if search is active
	 */
	public boolean isSearching() {
		// A stop request makes this false at once, even while the worker is still finishing its
		// current step.
		return !stopped;
	}

	/**
	 * Get Exception if happened during search
	 */
	public Exception getError() {
		return error;
	}

	/**
	 * Returns true or false if document matches name
	 */
	private boolean matchesName(DocumentNode node, String searchString, boolean caseSensitiveSearch, boolean regexSearch) {
		// In regex mode the pattern is compiled for every leaf, and find accepts a match anywhere
		// in the name. An invalid pattern throws PatternSyntaxException, which the per-collection
		// catch does not handle, so it ends the whole search.
		if (regexSearch) {
			Pattern pattern;
			if (caseSensitiveSearch) {
				pattern = Pattern.compile(searchString);
			} else {
				pattern = Pattern.compile(searchString, Pattern.CASE_INSENSITIVE);
			}
			return pattern.matcher(node.getName()).find();
		}
		String s1 = searchString;
		String s2 = node.getName();
		// Case-insensitive search lowercases both sides with the default locale; e.g. "Na" matches
		// the name "firstName".
		if (!caseSensitiveSearch) {
			s1 = s1.toLowerCase();
			s2 = s2.toLowerCase();
		}
		return s2.contains(s1);
	}

	/**
	 * Returns true or false if document matches value
	 */
	private boolean matchesValue(DocumentNode node, String searchString, boolean caseSensitiveSearch, boolean regexSearch) {
		if (regexSearch) {
			return node.matchesText(searchString, caseSensitiveSearch);
		}
		return node.containsText(searchString, caseSensitiveSearch);
	}

}
