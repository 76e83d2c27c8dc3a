package t3.eldanex.gui.reschema.units;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.HashMap;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.operation.Operation;
import t3.eldanex.gui.reschema.CollectionKey;

/**
 * The operations that build the documents of one target collection of a reschema job, in the order
 * in which they are applied to each source document.
 */
public class Unit {
	protected final CollectionKey key;
	protected final List<Operation> operations = new ArrayList<>();

	public Unit(CollectionKey key) {
		this.key = key;
	}

	public CollectionKey getKey() {
		return key;
	}

	/** The operations to apply to each source document. */
	public List<Operation> getEntries() {
		return operations;
	}

	public void addEntry(Operation operation) {
		operations.add(operation);
	}

	public boolean removeEntry(Operation operation) {
		return operations.remove(operation);
	}

	public Map toMap() {
		Map map = new HashMap();
		List entries = new ArrayList();
		for (Operation operation : operations) {
			entries.add(operation.toMap());
		}
		map.put("entries", entries);
		return map;
	}

	public static Unit fromMap(CollectionKey key, Map map) {
		Unit unit = new Unit(key);
		unit.readEntries(map);
		return unit;
	}

	/** Operations that cannot be read back are logged and left out. */
	protected void readEntries(Map map) {
		List entries = (List) map.get("entries");
		if (entries == null) {
			return;
		}
		for (Object entry : entries) {
			Operation operation = Operation.deserialize((Map) entry);
			if (operation == null) {
				Logger.warn("Skipped a reschema operation that cannot be read: " + entry);
			} else {
				operations.add(operation);
			}
		}
	}
}
