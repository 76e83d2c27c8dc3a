/*
 * Validates text-index options and returns the first error message, or empty when every present
 * entry is valid. The checks run in order: textIndexVersion as Integer 1 to 3, default_language as
 * the name of a TextLanguage constant, language_override as String, and weights as a document of
 * Integer weights. Absent keys are skipped, and a null document passes.
 */
package t3.eldanex.gui.index.options;

import java.util.List;
import java.util.Optional;

import app.utils.document.Database;
import app.utils.document.DocumentNode;

public class TextIndexOptionsValidator {
  public static final String TEXT_INDEX_VERSION_KEY = "textIndexVersion";
  public static final String DEFAULT_LANGUAGE_KEY = "default_language";
  public static final String LANGUAGE_OVERRIDE_KEY = "language_override";
  public static final String WEIGHTS_KEY = "weights";
  public static final String ENGLISH = "english";

  private TextIndexOptionsValidator() {

  }

  public static Optional validateTextOptions(Database options) {
    if (options == null) {
      return Optional.empty();
    }

    final DocumentNode textIndexVersion = options.getChild(TEXT_INDEX_VERSION_KEY);
    if (textIndexVersion != null) {
      if (!(textIndexVersion.getValue() instanceof Integer)) {
        return Optional.of(textVersionMessage());
      }

      int version = (int) textIndexVersion.getValue();
      if (version != 1 && version != 2 && version != 3) {
        return Optional.of(textVersionMessage());
      }
    }

    final DocumentNode defaultLanguage = options.getChild(DEFAULT_LANGUAGE_KEY);
    if (defaultLanguage != null) {
      if (!(defaultLanguage.getValue() instanceof String)) {
        return Optional.of(TextLanguage.getDefaultLanguageErrorMessage());
      }

      String textLanguage = (String) defaultLanguage.getValue();
      // Matching uses the enum constant name, so "en" or "none" passes while the display text
      // "English" fails.
      if (!TextLanguage.isTextLanguage(textLanguage)) {
        return Optional.of(TextLanguage.getDefaultLanguageErrorMessage());
      }
    }

    final DocumentNode languageOverride = options.getChild(LANGUAGE_OVERRIDE_KEY);
    if (languageOverride != null && !(languageOverride.getValue() instanceof String)) {
      return Optional.of(languageOverrideMessage());
    }

    final DocumentNode weights = options.getChild(WEIGHTS_KEY);
    // weights must be a nested document; an empty one passes because the loop has nothing to
    // check.
    if (weights instanceof Database) {
      for (DocumentNode node : (List<DocumentNode>) ((Database)weights).getChildren()) {
        if (!(node.getValue() instanceof Integer)) {
          return Optional.of(weightsMessage());
        }

        int weight = (int) node.getValue();
        // Each weight must lie within 1 to 99999 inclusive, so 0 and 100000 fail while 1 and 99999
        // pass.
        if (weight < 1 || weight > 99999) {
          return Optional.of(weightsMessage());
        }
      }
    }
    else if (weights != null) {
      return Optional.of(weightsMessage());
    }

    return Optional.empty();
  }

  static String textVersionMessage() {
    return "The text index version provided is not valid. Expected integer values of '1', '2', or '3'.";
  }

  static String languageOverrideMessage() {
    return String.format("Value of \"%s\" must be String.", LANGUAGE_OVERRIDE_KEY);
  }

  /**
   * Shared by the wrong-type case of weights and the bad-weight cases, so it states both rules.
   */
  static String weightsMessage() {
    return String.format("Value of \"%s\" must be Document. The weight values must be integer " +
            "ranging from 1 to 99,999 and denotes the significance of the field relative to the other" +
            " indexed fields in terms of the score.", WEIGHTS_KEY);
  }
}
