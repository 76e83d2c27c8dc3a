/*
 * Read-only pair of two collection schemas, set once in the constructor; neither is checked for
 * null.
 */
package t3.eldanex.gui.reschema;

import app.utils.document.Collection2;

public class SchemaPair {
	private Collection2 first;
	private Collection2 second;
	
	public SchemaPair(Collection2 first, Collection2 second) {
		this.first = first;
		this.second = second;
	}

	public Collection2 getFirst() {
		return first;
	}
	
	public Collection2 getSecond() {
		return second;
	}
}
