/*
 * Holds the map given at construction and returns that same instance.
 */
package t3.eldanex.gui.reschema;

import java.util.Map;

class MapWrapper {
	private final Map values;

	public MapWrapper(final Map values) {
		this.values = values;
	}

	public Map getValues() {
		return values;
	}
}
