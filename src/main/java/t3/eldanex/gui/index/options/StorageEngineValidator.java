/*
 * Checks that an index document's storageEngine entry, when present, is itself a document,
 * returning the error message in an Optional, or empty otherwise.
 */
package t3.eldanex.gui.index.options;

import java.util.Optional;

import app.utils.document.Database;

public class StorageEngineValidator {
  public static final String STORAGE_ENGINE_KEY = "storageEngine";

  private StorageEngineValidator() {

  }

  public static Optional validateStorageEngine(Database storageEngine) {
    // A null or empty document, or one without the key, passes.
    if (storageEngine != null && !storageEngine.isEmpty()) {
      if (storageEngine.getChild(STORAGE_ENGINE_KEY) == null) {
        return Optional.empty();
      }

      if (!(storageEngine.getChild(STORAGE_ENGINE_KEY) instanceof Database)) {
        return Optional.of(storageEngineMessage());
      }

    }

    return Optional.empty();
  }

  public static String storageEngineMessage() {
    return String.format("The value of \"%s\" must be 'Document'.", STORAGE_ENGINE_KEY);
  }
}
