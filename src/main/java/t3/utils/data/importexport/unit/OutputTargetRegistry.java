package t3.utils.data.importexport.unit;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import t3.utils.mongo.importexport.range.RangeSpec;

/**
 * The ranges of incremental export units, by unit id: the field and the last value that a unit
 * exported, so that the export context of its next run reads only the documents after it.
 */
public class OutputTargetRegistry {

	private static final OutputTargetRegistry INSTANCE = new OutputTargetRegistry();

	private final Map<UUID, RangeSpec> ranges = new ConcurrentHashMap<>();

	private OutputTargetRegistry() {
	}

	public static OutputTargetRegistry getInstance() {
		return INSTANCE;
	}

	public void register(UUID unitId, RangeSpec range) {
		ranges.put(unitId, range);
	}

	public void unregister(UUID unitId) {
		ranges.remove(unitId);
	}

	/**
	 * Null while the unit has not exported yet, so that its run reads every document.
	 */
	public RangeSpec forId(UUID unitId) {
		return ranges.get(unitId);
	}
}
