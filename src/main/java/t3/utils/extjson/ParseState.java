package t3.utils.extjson;

import app.utils.document.ContainerElement;
import app.utils.document.DocumentNode;

/**
 * Holds a node, its container, two counters and a done flag
 *
 */
class ParseState {
	/**
	 * The fields are package-private, so code in this package can read and change them directly.
	 */
	DocumentNode value;
	ContainerElement context;
	int errorCount = 0;
	int skipCount = 0;
	boolean done;
	
	/**
	 * done starts false, and both counters start at zero.
	 */
	ParseState(DocumentNode value, ContainerElement context) {
		this.value = value;
		this.context = context;
		this.done = false;
	}
	
	/**
	 * marks this state as done
	 */
	public void markDone() {
		this.done = true;
	}
}
