package t3.utils.data.importexport.unit;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import t3.utils.data.importexport.sink.target.OutputTarget;

/**
 * The output targets that running export units write through, by unit id, so that an export
 * context can find the target of its unit.
 */
public class OutputTargetRegistry {

	private static final OutputTargetRegistry INSTANCE = new OutputTargetRegistry();

	private final Map<UUID, OutputTarget> targets = new ConcurrentHashMap<>();

	private OutputTargetRegistry() {
	}

	public static OutputTargetRegistry getInstance() {
		return INSTANCE;
	}

	public void register(UUID unitId, OutputTarget target) {
		targets.put(unitId, target);
	}

	public void unregister(UUID unitId) {
		targets.remove(unitId);
	}

	/**
	 * Empty while the unit has no target registered.
	 */
	public Optional<OutputTarget> forId(UUID unitId) {
		return Optional.ofNullable(targets.get(unitId));
	}
}
