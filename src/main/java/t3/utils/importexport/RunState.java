/*
 * Package-private flag with just two states: not running and running.
 */
package t3.utils.importexport;

enum RunState {
	NOT_RUNNING, RUNNING
}
