package t3.utils.export;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import t3.utils.export.imports.ExportItem;

/**
 * An import as the user starts it: its items, all of one kind, with the id that locks the
 * import while it runs.
 */
public class TransferRequest {

    private final UUID id;
    private final List<ExportItem> items;

    public TransferRequest(UUID id, List<ExportItem> items) {
        this.id = id;
        this.items = new ArrayList<>(items);
    }

    public UUID getId() {
        return id;
    }

    public List<ExportItem> getItems() {
        return items;
    }
}
