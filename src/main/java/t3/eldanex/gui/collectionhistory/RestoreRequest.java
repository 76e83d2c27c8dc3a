/*
 * Carries the configuration, comparison job and callbacks for a single restore, all fixed at
 * construction.
 */
package t3.eldanex.gui.collectionhistory;

import java.util.function.Consumer;

/**
 * Immutable bundle of everything one restore needs; RestoreController reads the action id from it.
 */
class RestoreRequest {

    final app.compare.CollectionConfig sourceCollection;
    final app.compare.CollectionConfig targetCollection;
    final app.compare.ComparisonConfig restoreSource;
    /**
     * Stores the constructor's compareJob argument.
     */
    final app.compare.ComparisonJob collectionHistory;
    final Runnable onDone;
    /**
     * A raw Consumer, so the type of the value passed on error is not checked at compile time.
     */
    final Consumer onError;
    final long actionId;
    final CollectionViewer viewer;

    public RestoreRequest(CollectionViewer viewer, app.compare.CollectionConfig sourceCollection, app.compare.CollectionConfig targetCollection,
            app.compare.ComparisonConfig restoreSource, app.compare.ComparisonJob compareJob, Runnable onDone, Consumer onError, long actionId) {
        this.viewer = viewer;
        this.sourceCollection = sourceCollection;
        this.targetCollection = targetCollection;
        this.restoreSource = restoreSource;
        this.collectionHistory = compareJob;
        this.onDone = onDone;
        this.onError = onError;
        this.actionId = actionId;
    }
    
}
