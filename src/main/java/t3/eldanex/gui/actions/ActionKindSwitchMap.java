/*
 * Builds a lookup table that maps each ActionKind ordinal to a switch case number from 1 to 4.
 * Kinds not listed here keep 0.
 */
package t3.eldanex.gui.actions;

// Maps ActionKind ordinals to the case indices used by switch statements.
class ActionKindSwitchMap {

  static final int[] map = new int[ActionKind.values().length];

  static {
    // If a constant is missing from ActionKind at run time, NoSuchFieldError is caught here. That
    // entry stays 0 and the remaining entries are still filled.
    try {

      map[ActionKind.COLLECTION.ordinal()] = 1;

    } catch (NoSuchFieldError e) {
    }

    try {

      map[ActionKind.SCRIPT.ordinal()] = 2;

    } catch (NoSuchFieldError e) {
    }

    try {

      map[ActionKind.SQL.ordinal()] = 3;

    } catch (NoSuchFieldError e) {
    }

    try {

      map[ActionKind.AGGREGATION.ordinal()] = 4;

    } catch (NoSuchFieldError e) {
    }
  }
}
