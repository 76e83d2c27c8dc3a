/*
 * Works out the settings key under which a docs table view state is stored, and reads a state back
 * from its XML form.
 */
package app.utils.docsview;

import java.util.Optional;

import t3.utils.docsview.tableview.CancelableTask;
import app.utils.document.DocumentList;

public class DocsSettingsStore extends SettingsBase<DocsTableViewState, CancelableTask> {

  DocsSettingsStore() {
    super("docsview.settings");
  }

  @Override
  protected Optional<String> keyOf(KeyBuilder builder, CancelableTask task) {
    // Only DocumentList results that carry a collection name get a key.
    final Object queryResult = task.getResult();
    if (queryResult instanceof DocumentList) {
      final Optional<String> ofCollectionName =
        ((DocumentList) queryResult)
          .getCollectionName();
      if (ofCollectionName.isPresent()) {
        if (task.getNestedPath().isPresent()) {
          // With a nested path the key is the prefix, the collection name, a colon and the nested
          // path key; for example, collection users with nested key addr gives prefix +
          // "users:addr".
          return Optional.of(
            builder.getPrefix() +
              ofCollectionName.get() +
              ":" +
              task.getNestedPathKey()
          );
        }
        return Optional.of(builder.getPrefix() + ofCollectionName.get());
      }
      // The collection name is absent here, so this returns the empty Optional.
      return ofCollectionName;
    }
    return Optional.empty();
  }

  @Override
  protected DocsTableViewState stateFromString(String s) {
    return DocsTableViewState.fromXml(s);
  }

}
