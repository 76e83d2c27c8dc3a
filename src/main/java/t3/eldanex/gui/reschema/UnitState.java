/*
 * Holds one unit's saved state: its map, its number, and whether it is open and its tab selected.
 * It converts that state to and from a string-keyed map under the same four keys.
 */
package t3.eldanex.gui.reschema;

import java.util.HashMap;
import java.util.Map;

class UnitState {

	Map unitMap;
	int unitNumber;
    boolean isUnitOpen;
    boolean isTabSelected;

	public UnitState(Map unitMap, int unitNumber, boolean isUnitOpen, boolean isTabSelected) {
		this.unitMap = unitMap;
		this.unitNumber = unitNumber;
		this.isUnitOpen = isUnitOpen;
		this.isTabSelected = isTabSelected;
	}

	public Map toMap() {
		Map map = new HashMap<>();
		map.put("unitMap", unitMap);
		map.put("unitNumber", unitNumber);
		map.put("isUnitOpen", isUnitOpen);
		map.put("isTabSelected", isTabSelected);
		return map;
	}

	public static UnitState fromMap(Map map) {
		Map unitMap = (Map) map.get("unitMap");
		// Unboxing throws a NullPointerException if the number or either flag is missing from the
		// map.
		int unitNumber = (Integer) map.get("unitNumber");
		boolean isUnitOpen = (Boolean) map.get("isUnitOpen");
		boolean isTabSelected = (Boolean) map.get("isTabSelected");
		return new UnitState(unitMap, unitNumber, isUnitOpen, isTabSelected);
	}
}
