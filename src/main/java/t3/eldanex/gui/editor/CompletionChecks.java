package t3.eldanex.gui.editor;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.pmw.tinylog.Logger;

import app.utils.CompletionItem;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.query.model.ParsedQuery;
import t3.utils.shell.command.parse.Statement;
import t3.utils.shell.command.parse.StatementParser;
import t3.utils.shell.process.completion.CompletionSupport;

/**
 * Tells whether a shell statement is a find query on a known collection, which the IntelliShell
 * sends as a batch of its own so that its whole result can be shown.
 */
final class CompletionChecks {

  private CompletionChecks() {
  }

  /**
   * True for a db.collection.find(...) chain whose collection exists: in the given database, as the
   * completion provider lists it, or, where the statement names no database, among the names of the
   * shell's environment.
   */
  static boolean canComplete(final CompletionSupport completionProvider, final Map schema, final Statement statement) {
    if (statement == null || !StatementParser.isParseable(statement.getContext())) {
      return false;
    }
    final ParsedQuery query;
    try {
      query = new StatementParser().forContext(statement.getContext()).create();
    } catch (final JsonValidationException e) {
      Logger.debug(e, "Statement is not a valid query");
      return false;
    }
    if (query == null || query.getCollectionName() == null) {
      return false;
    }
    final String collection = query.getCollectionName();
    if (query.getDatabaseName() != null) {
      if (completionProvider == null) {
        return false;
      }
      final List<CompletionItem> collections = completionProvider.getCollections(query.getDatabaseName());
      return collections != null && collections.stream().anyMatch(item -> collection.equals(item.getName()));
    }
    if (schema == null) {
      return false;
    }
    for (final Object items : schema.values()) {
      if (items instanceof Collection<?> list && list.stream()
          .anyMatch(item -> item instanceof CompletionItem c && Objects.equals(collection, c.getName()))) {
        return true;
      }
    }
    return false;
  }
}
