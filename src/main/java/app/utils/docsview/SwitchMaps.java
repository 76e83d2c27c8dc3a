/*
 * Declares an empty package-private class that has no members.
 */
package app.utils.docsview;

class SwitchMaps {
}
