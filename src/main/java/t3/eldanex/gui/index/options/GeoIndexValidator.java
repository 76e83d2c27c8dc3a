/*
 * Checks the geo-index options of an index document and reports the first problem as a message.
 * validateGeoOptions looks up min, max, bits, 2dsphereIndexVersion and bucketSize in that order
 * and returns at the first bad one. Missing keys are skipped, and a null document passes.
 */
package t3.eldanex.gui.index.options;

import java.util.Optional;

import app.utils.document.Database;
import app.utils.document.DocumentNode;

public class GeoIndexValidator {
  public static final String MIN_KEY = "min";
  public static final String MAX_KEY = "max";
  public static final String BITS_KEY = "bits";
  public static final String SPHERE_INDEX_VERSION_KEY = "2dsphereIndexVersion";
  public static final String BUCKET_SIZE_KEY = "bucketSize";

  private GeoIndexValidator() {

  }

  public static Optional validateGeoOptions(Database options) {
    if (options == null) {
      return Optional.empty();
    }

    final DocumentNode min = options.getChild(MIN_KEY);
    // Requires exactly a Double, so a value held as an Integer, such as 5, is rejected; the same
    // holds for max and bucketSize.
    if (min != null && !(min.getValue() instanceof Double)) {
      return Optional.of(lowerBoundMessage());
    }

    final DocumentNode max = options.getChild(MAX_KEY);
    if (max != null && !(max.getValue() instanceof Double)) {
      return Optional.of(upperBoundMessage());
    }

    final DocumentNode bits = options.getChild(BITS_KEY);
    if (bits != null && !(bits.getValue() instanceof Integer)) {
      return Optional.of(bitPrecisionMessage());
    }

    final DocumentNode sphereVersion = options.getChild(SPHERE_INDEX_VERSION_KEY);
    if (sphereVersion != null) {
      if (!(sphereVersion.getValue() instanceof Integer)) {
        return Optional.of(sphereVersionMessage());
      }

      // The cast cannot fail because non-Integer values already returned above. Only 1, 2 or 3
      // pass, so 0 or 4 gives the version message.
      int version = (int) sphereVersion.getValue();
      if (version != 1 && version != 2 && version != 3) {
        return Optional.of(sphereVersionMessage());
      }
    }

    final DocumentNode bucketSize = options.getChild(BUCKET_SIZE_KEY);
    if (bucketSize != null && !(bucketSize.getValue() instanceof Double)) {
      return Optional.of(bucketSizeMessage());
    }

    return Optional.empty();
  }

  public static String bucketSizeMessage() {
    return formatMessage("bucket size", "double");
  }

  public static String bitPrecisionMessage() {
    return formatMessage("bit precision", "integer");
  }

  public static String upperBoundMessage() {
    return formatMessage("upper bound (2D Max)", "double");
  }

  public static String lowerBoundMessage() {
    return formatMessage("lower bound (2D Min)", "double");
  }

  static String sphereVersionMessage() {
    return "The sphere version provided is not valid. Expected integer values of '1', '2', or '3'.";
  }

  /**
   * Fills the shared template; for example, ("bit precision", "integer") gives "The bit precision
   * provided is not valid. Expected integer value."
   */
  private static String formatMessage(String param, String paramType) {
    return String.format("The %s provided is not valid. Expected %s value.", param, paramType);
  }

}
