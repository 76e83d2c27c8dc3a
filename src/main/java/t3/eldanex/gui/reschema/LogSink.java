/*
 * Receives text messages one at a time; each implementer decides where a message goes.
 */
package t3.eldanex.gui.reschema;

public interface LogSink {
	void log(String msg);
}
