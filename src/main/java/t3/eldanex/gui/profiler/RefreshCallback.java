package t3.eldanex.gui.profiler;

import static t3.eldanex.gui.profiler.util.ProfilerPermissions.hasFullPermission;
import static t3.eldanex.gui.profiler.util.ProfilerPermissions.hasToggleOnlyPermission;

import java.util.function.Consumer;

import t3.eldanex.gui.profiler.model.ProfilerMessage;
import t3.eldanex.gui.profiler.status.ProfilerPermission;
import t3.utils.widgets.WidgetUtils;

/**
 * Shows the permissions and profiler status read in the background on the profiler tab, then loads
 * the grouped queries when the user may view them.
 */
class RefreshCallback implements Consumer<NodeContentProvider> {

    final QueryProfilerTab owner;
    /** Whether the tab's connection and database are selected in the connection tree afterwards. */
    final boolean reselectShell;

    RefreshCallback(QueryProfilerTab owner, boolean reselectShell) {
        this.owner = owner;
        this.reselectShell = reselectShell;
    }

    @Override
    public void accept(NodeContentProvider result) {
        WidgetUtils.runAsync(() -> {
            if (owner.isDisposed()) return;

            owner.permissionFlags = result.permissions;
            owner.profilingStatus = result.status;
            owner.showResults();

            if (ProfilerMessage.NO_PERMISSION == result.failure) {
                owner.permissionFlags = ProfilerPermission.NONE;
            } else if (null != result.failure) {
                owner.showUnsupportedServer(result.failure);
                return;
            }

            owner.updateStatusMessage();
            owner.updateProfilerSwitch();
            if (hasFullPermission(owner.permissionFlags) || hasToggleOnlyPermission(owner.permissionFlags)) {
                owner.setControlsEnabled(false);
                owner.fetchDocuments();
            }
            if (reselectShell) {
                owner.onConnectionSelected();
            }
        });
    }
}
