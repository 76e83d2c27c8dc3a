package app.sharing.invite;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

import app.sharing.QueryKeys;

/**
 * Asks, for each dropped item that has a namesake at its new place, whether it replaces that item,
 * is kept beside it under another name, or is left where it was.
 */
public class DropDialog {
    private static final int REPLACE = 0;
    private static final int KEEP_BOTH = 1;
    private static final int SKIP = 2;

    private final Shell shell;
    private final List<UUID> draggedUuids;
    private final List<Pair<QueryKeys, QueryKeys>> clashes;
    private final Map<String, String> idRemap = new HashMap<>();
    private final Map<String, String> nameRemap = new HashMap<>();

    /**
     * @param clashes pairs of the existing item and the dropped item of the same name
     */
    public DropDialog(Shell shell, List<UUID> draggedUuids, List<Pair<QueryKeys, QueryKeys>> clashes) {
        this.shell = shell;
        this.draggedUuids = draggedUuids;
        this.clashes = clashes;
    }

    /**
     * Asks about each clash in turn; skipped items are taken out of the dragged ids. Returns
     * {@link Window#CANCEL} when the user cancels the drop, otherwise {@link Window#OK}.
     */
    public int open() {
        for (Pair<QueryKeys, QueryKeys> clash : clashes) {
            QueryKeys existing = clash.getFirst();
            QueryKeys dropped = clash.getSecond();
            MessageDialog dialog = new MessageDialog(shell, "Item Already Exists", null,
                    "An item named \"" + dropped.getName() + "\" already exists here.",
                    MessageDialog.QUESTION, 0, "Replace", "Keep Both", "Skip", "Cancel");
            switch (dialog.open()) {
                case REPLACE -> idRemap.put(dropped.getId(), existing.getId());
                case KEEP_BOTH -> nameRemap.put(dropped.getId(), dropped.getName() + " (copy)");
                case SKIP -> draggedUuids.remove(UUID.fromString(dropped.getId()));
                default -> {
                    return Window.CANCEL;
                }
            }
        }
        return Window.OK;
    }

    /** Dropped item ids mapped to the ids of the existing items they replace. */
    public Map<String, String> getIdRemap() {
        return idRemap;
    }

    /** Dropped item ids mapped to the names they are kept under. */
    public Map<String, String> getNameRemap() {
        return nameRemap;
    }
}
