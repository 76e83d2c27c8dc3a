/*
 * Checks indexes before they are pasted or created. Problems are reported as text through an error
 * callback, and the methods return false instead of throwing.
 */
package t3.utils.data.importexport.sink;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.bson.Document;

import app.utils.document.Collection2;
import t3.utils.tree.IndexCopy;
import t3.utils.tree.ServerContext;
import t3.utils.mongo.DocumentCodec;
import t3.utils.connman.version.MongoServerVersion;

public class IndexConflictChecker {

	private final String partialFilterField = "partialFilterExpression";

	private final MongoServerVersion minServerVersion = MongoServerVersion.ofMajorMinor(3, 2);

	public IndexConflictChecker() {}

	/**
	 * An index conflicts when its name equals an existing label exactly. Example: pasting idx_a
	 * and idx_b where only idx_b exists reports "an index which already exists" followed by
	 * [idx_b]. With several conflicts, each bracketed name goes on its own line.
	 */
	public boolean checkPasteConflicts(List<IndexCopy> indexes, List<String> existingLabels, Consumer<String> errorCallback) {
		boolean success = true;
		List<IndexCopy> conflictIndexes = indexes.stream().filter(index -> existingLabels.stream().anyMatch(il ->
				il.equals(index.getIndexName()))).collect(Collectors.toList());
		if (!conflictIndexes.isEmpty()) {
			String indexLabels = conflictIndexes.stream().map(IndexCopy::getIndexName).collect(Collectors.joining("]\n[", "[", "]"));
			String s = conflictIndexes.size() == 1 ? "an index" : "indices";
			String s2 = conflictIndexes.size() == 1 ? "exists" : "exist";
			errorCallback.accept(String.format("You are trying to paste %s which already %s:\n%s", s, s2, indexLabels));
			success = false;
		}
		return success;
	}

	/**
	 * Only servers older than 3.2 are checked. There, any partialFilterExpression key fails the
	 * check, and the message includes the index name, or an empty string when the name is missing.
	 */
	public boolean checkPartialFilter(Document indexDoc, ServerContext context, Consumer<String> errorCallback) {
		boolean success = true;
		MongoServerVersion dbServerVersion = context.getServerInfo().getVersion();
		if (dbServerVersion.isBefore(minServerVersion)) {
			Collection2 collection2 = DocumentCodec.fromDocument(indexDoc);
			Optional<?> partialFilter = collection2.findValue(partialFilterField);
			if (partialFilter.isPresent()) {
				errorCallback.accept(String.format("Partial index [%s] is not supported in current mongodb version [%s]",
						collection2.findString("name").orElse(""), dbServerVersion.fullString()));
				success = false;
			}
		}
		return success;
	}

}
