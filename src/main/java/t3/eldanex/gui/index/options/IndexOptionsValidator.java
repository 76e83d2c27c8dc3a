/*
 * Validates the two parts of an index definition, the key document and the general options. Each
 * check returns an Optional holding the first error message, or empty when valid. validateKeys
 * requires at least one key and checks each key's value against IndexType for the given server
 * version. validateOptions checks unique, sparse, hidden, expireAfterSeconds and background in
 * that order and skips absent ones.
 */
package t3.eldanex.gui.index.options;

import java.util.List;
import java.util.Optional;

import t3.utils.connman.version.MongoServerVersion;
import app.utils.document.Database;
import app.utils.document.DocumentNode;

public class IndexOptionsValidator {
  public static final String UNIQUE_KEY = "unique";
  public static final String SPARSE_KEY = "sparse";
  public static final String HIDDEN_KEY = "hidden";
  public static final String EXPIRE_AFTER_SECONDS_KEY = "expireAfterSeconds";
  public static final String BACKGROUND_KEY = "background";

  private IndexOptionsValidator() {

  }

  public static Optional validateKeys(Database keys, MongoServerVersion serverVersion) {
    // A null or empty key document is an error, unlike a null options document, which passes.
    if (keys == null || keys.isEmpty()) {
      return Optional.of(keysEmptyMessage());
    }

    for (DocumentNode entry : (List<DocumentNode>) keys.getChildren()) {
      // fromValue accepts whole numbers of any Number type, so a key value of 1.0 counts as
      // ascending. A value of 1.5, an unknown string, or a type unavailable on this server version
      // returns the error for that field.
      final IndexType indexType = IndexType.fromValue(entry.getValue(), serverVersion);
      if (indexType == null) {
        return Optional.of(IndexType.invalidIndexTypeError(entry.getName(), serverVersion));
      }
    }

    return Optional.empty();
  }

  static String keysEmptyMessage() {
    return "Fields must be non-empty object field.";
  }

  public static Optional validateOptions(Database options) {
    if (options == null) {
      return Optional.empty();
    }

    final DocumentNode unique = options.getChild(UNIQUE_KEY);
    if (unique != null && !(unique.getValue() instanceof Boolean)) {
      return Optional.of(uniqueOptionMessage());
    }

    final DocumentNode sparse = options.getChild(SPARSE_KEY);
    if (sparse != null && !(sparse.getValue() instanceof Boolean)) {
      return Optional.of(sparseOptionMessage());
    }

    final DocumentNode hidden = options.getChild(HIDDEN_KEY);
    if (hidden != null && !(hidden.getValue() instanceof Boolean)) {
      return Optional.of(hiddenOptionMessage());
    }

    final DocumentNode expireAfter = options.getChild(EXPIRE_AFTER_SECONDS_KEY);
    if (expireAfter != null) {
      if (!(expireAfter.getValue() instanceof Number)) {
        return Optional.of(expireAfterMessage());
      }
      // Any Number is accepted and truncated by longValue, so 3.7 passes as 3 and -0.5 becomes 0
      // and passes, while -1 is rejected.
      long expireAfterSecond = ((Number)expireAfter.getValue()).longValue();
      if (expireAfterSecond < 0) {
        return Optional.of(expireAfterMessage());
      }
    }

    final DocumentNode background = options.getChild(BACKGROUND_KEY);
    if (background != null && !(background.getValue() instanceof Boolean)) {
      return Optional.of(backgroundOptionMessage());
    }

    return Optional.empty();
  }

  static String uniqueOptionMessage() {
    return booleanOptionMessage(UNIQUE_KEY);
  }

  static String sparseOptionMessage() {
    return booleanOptionMessage(SPARSE_KEY);
  }

  static String hiddenOptionMessage() {
    return booleanOptionMessage(HIDDEN_KEY);
  }

  public static String expireAfterMessage() {
    return String.format("The input expire after (\"%s\") is invalid. "
            + "Expected to get a non-negative Long value.", EXPIRE_AFTER_SECONDS_KEY);
  }

  static String backgroundOptionMessage() {
    return booleanOptionMessage(BACKGROUND_KEY);
  }

  /**
   * All Boolean checks share this text, for example "Value of "sparse" must be Boolean."
   */
  private static String booleanOptionMessage(String option) {
    return String.format("Value of \"%s\" must be Boolean.", option);
  }
}
