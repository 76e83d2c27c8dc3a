package t3.utils.parser;

import java.util.LinkedHashMap;

/**
 * Plain value of an object literal read from a script: its keys in source order, mapped to numbers,
 * strings, booleans, null or nested script objects.
 */
public class ScriptObject extends LinkedHashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public ScriptObject(int initialCapacity) {
		super(initialCapacity);
	}
}
