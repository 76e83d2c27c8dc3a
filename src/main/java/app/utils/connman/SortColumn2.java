package app.utils.connman;

/** Available columns for sorting. */
enum SortColumn2 {
  /**
   * The sort is stored by name() and read back with valueOf, so renaming a constant resets the
   * saved sort.
   */
  NAME,
  SERVER,
  SECURITY,
  LAST_ACCESSED,
  QUICK_CONNECT_SHORTCUT
}
