package t3.eldanex.gui.reschema;

import java.util.List;

/**
 * A view that lists reschema units, each with the set of target collections it writes to.
 */
public interface ConnectionSetOwner {
	List<UnitTabHolder> getUnitHolders();
}
