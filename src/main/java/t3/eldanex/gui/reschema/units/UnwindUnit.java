package t3.eldanex.gui.reschema.units;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.operation.Operation;
import t3.eldanex.gui.operation.UnwindOperation;
import t3.eldanex.gui.reschema.CollectionKey;

/**
 * A unit whose target gets one document per value of the array (or object) at the root path: while
 * the root is enabled, its operations run once per unwound value.
 */
public class UnwindUnit extends Unit {
	private String rootPath;
	private boolean rootEnabled;

	public UnwindUnit(CollectionKey key, String rootPath, boolean rootEnabled) {
		super(key);
		this.rootPath = rootPath;
		this.rootEnabled = rootEnabled;
	}

	public String getRootPath() {
		return rootPath;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	/** The path of the field whose values are unwound. */
	public String getUnwindPath() {
		return rootPath;
	}

	public boolean isRootEnabled() {
		return rootEnabled;
	}

	public void setRootEnabled(boolean rootEnabled) {
		this.rootEnabled = rootEnabled;
	}

	/** With the root enabled, the operations are wrapped in one unwind over the root path. */
	@Override
	public List<Operation> getEntries() {
		if (!rootEnabled) {
			return operations;
		}
		List<Operation> entries = new ArrayList<>();
		entries.add(new UnwindOperation(key, rootPath, new ArrayList<>(operations)));
		return entries;
	}

	/** The root path and flag are stored by the caller beside the map (ImportJob's roots). */
	public static UnwindUnit fromMap(CollectionKey key, Map map, String rootPath, Boolean rootEnabled) {
		UnwindUnit unit = new UnwindUnit(key, rootPath, Boolean.TRUE.equals(rootEnabled));
		unit.readEntries(map);
		return unit;
	}
}
