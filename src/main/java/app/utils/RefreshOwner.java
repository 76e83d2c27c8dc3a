package app.utils;

import java.util.function.Supplier;

import org.eclipse.jface.viewers.Viewer;

/**
 * A viewer with the auto-refresh switch that a RefreshTask checks before refreshing it.
 */
class RefreshOwner {
    final Supplier<Boolean> autoRefresh;
    final Viewer viewer;

    RefreshOwner(Viewer viewer, Supplier<Boolean> autoRefresh) {
        this.viewer = viewer;
        this.autoRefresh = autoRefresh;
    }
}
