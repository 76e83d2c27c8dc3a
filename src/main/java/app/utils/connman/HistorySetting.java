/*
 * Lists per-connection history choices and looks them up by name, ignoring case.
 */
package app.utils.connman;

@SuppressWarnings("WeakerAccess")
public enum HistorySetting {
  GLOBAL_DEFAULT,
  ALWAYS_ENABLED,
  NEVER_ENABLED;

  /**
   * For example, "always_enabled" gives ALWAYS_ENABLED. Unknown or null text throws a
   * RuntimeException.
   */
  public static HistorySetting fromString(final String text) {
    for (final HistorySetting setting : values()) {
      if (setting.name().equalsIgnoreCase(text)) {
        return setting;
      }
    }
    throw new RuntimeException("Not defined History setting: " + text);
  }
}
