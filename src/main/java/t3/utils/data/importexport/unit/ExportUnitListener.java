package t3.utils.data.importexport.unit;

import java.util.UUID;

/**
 * Told when an export unit takes a new id, so that what is kept under the old id can move.
 */
public interface ExportUnitListener {

	void handleUnitIdChanged(UUID previousId, UUID newId);
}
