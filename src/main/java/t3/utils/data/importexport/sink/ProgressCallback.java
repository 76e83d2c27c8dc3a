/*
 * Receives progress counts; by default, begin sets a total of one step.
 */
package t3.utils.data.importexport.sink;

public interface ProgressCallback {

	default void begin() {
		setTotal(1);
	}

	void setTotal(int total);

	void advance(int steps);

}
