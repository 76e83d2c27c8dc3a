package t3.eldanex.gui.reschema.units;

import t3.eldanex.gui.reschema.CollectionKey;

/**
 * The root of the target tree of one target collection; its children are the target's top-level
 * fields.
 */
public class SchemaUnit extends BaseUnit {
	private final CollectionKey key;

	public SchemaUnit(CollectionKey key) {
		super("");
		this.key = key;
	}

	public CollectionKey getKey() {
		return key;
	}
}
