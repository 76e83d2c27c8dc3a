/*
 * Read-only map entry pairing a key and a value and holding a reference to its owning KeyValueMap.
 * setValue always throws UnsupportedOperationException, and since equals and hashCode are not
 * overridden, entries compare by identity.
 */
package app.utils;

import java.util.Map;

class KeyValueEntry implements Map.Entry {

	final Object key;
	final Object value;
	final KeyValueMap outer;

	KeyValueEntry(KeyValueMap outer, Object key, Object val) {
		this.outer = outer;
		this.key = key;
		this.value = val;
	}

	@Override
	public Object getKey() {
		return this.key;
	}

	@Override
	public Object getValue() {
		return this.value;
	}

	@Override
	public Object setValue(Object value) {
		throw new UnsupportedOperationException();
	}

}
