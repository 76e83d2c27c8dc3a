/*
 * Defines two connection actions, OPEN and SELECT, as plain enum constants.
 */
package app.utils.connman;

public enum ConnectionAction {
  OPEN,
  SELECT
}
