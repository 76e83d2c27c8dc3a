package t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.utils.ListMover;

/**
 * A data masking unit: the ordered collections to mask from one source connection, under an id
 * that the usage log and saved tasks refer to.
 */
public class DataMaskingUnit {

    private final UUID id;
    private UUID connectionId;
    private final List<DataMaskingModel> units = new ArrayList<>();

    public DataMaskingUnit(UUID id) {
        this.id = id;
    }

    public UUID getId() {
        return id;
    }

    public UUID getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(UUID connectionId) {
        this.connectionId = connectionId;
    }

    public List<DataMaskingModel> getUnits() {
        return units;
    }

    /** Moves the given models, in their current order, to just after the target. */
    public void moveAfter(List<DataMaskingModel> moved, DataMaskingModel target) {
        ListMover.moveAfter(units, moved, target);
    }

    /** Moves the given models, in their current order, to just before the target. */
    public void moveBefore(List<DataMaskingModel> moved, DataMaskingModel target) {
        ListMover.moveBefore(units, moved, target);
    }
}
