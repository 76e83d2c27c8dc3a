/*
 * Task end events: completed, aborted and failed, plus ALL.
 */
package t3.utils.importexport;

public enum TaskEvent {
	ON_COMPLETED, ON_ABORTED, ON_FAILED, ALL
}
