package t3.eldanex.gui.reschema;

import java.util.ArrayList;
import java.util.List;

/**
 * The reschema units that run together; the id keeps two runs of the same set apart from each
 * other (only one may run at a time).
 */
public class UnitSet {
	private final String id;
	private final List<ImportJob> units;

	public UnitSet(String id, List<ImportJob> units) {
		this.id = id;
		this.units = new ArrayList<>(units);
	}

	public String getId() {
		return id;
	}

	public List<ImportJob> getUnits() {
		return units;
	}
}
