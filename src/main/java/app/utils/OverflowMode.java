/*
 * Enum with two constants, THROW and APPEND_REST, that selects an overflow behaviour.
 */
package app.utils;

enum OverflowMode {
  THROW,
  APPEND_REST
}
