/*
 * Wraps a RestoreJob for one collection and turns a restore choice into the job's start2 call.
 * start2 takes the collection name, three document sets and the action id, and the controller
 * decides which set goes in which slot. An atomic flag records whether a restore is active, and an
 * atomic reference holds the current RestoreRequest. The request-based restore overload reads its
 * action id from that reference, so setRequest must come first.
 */
package t3.eldanex.gui.collectionhistory;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import app.fetch.DocumentSet;
import app.restore.RestoreJob;
import app.utils.connman.Connection2;
import t3.utils.context.ConnectionContext;

class RestoreController {

    /**
     * Holds the current request; it is null until setRequest is called.
     */
    private final AtomicReference<RestoreRequest> params;
    private final RestoreJob job;
    /**
     * Set only through setActive and kept apart from the job's own isInProgress and isDone state.
     */
    private final AtomicBoolean active;

    final CollectionViewer viewer;

    public RestoreController(CollectionViewer viewer, ConnectionContext connectionContext, Connection2 connection, String identifier) {
        this.viewer = viewer;
        this.params = new AtomicReference<>();
        this.active = new AtomicBoolean(false);
        this.job = new RestoreJob(connectionContext, connection, identifier, connection);
    }

    public boolean isActive() {
        return active.get();
    }

    public void setActive(boolean inProgress) {
        active.set(inProgress);
    }
    
    
    /**
     * Under APPLY_TO_ALL only the skip-ids set is used, and the resolution picks its slot: first
     * for overwrite, second for skip, third for as-new, with the other two empty. Under ONE_BY_ONE
     * each set goes to its own slot in that same order.
     */
    public CompletableFuture<?> restore(long actionId, ApplyScope applyScope, ConflictResolution insertionIdResolution, 
            DocumentSet onConflictModeSkipIds, DocumentSet onConflictModeAsNewIds, DocumentSet onConflictModeOverwriteIds) {
        if (applyScope == ApplyScope.APPLY_TO_ALL) {
            if (insertionIdResolution == ConflictResolution.SKIP_CONFLICTED_DOCUMENTS) {
                return job.start2(viewer.collectionName, DocumentSet.empty(), onConflictModeSkipIds, DocumentSet.empty(), actionId);
            } else if (insertionIdResolution == ConflictResolution.OVERWRITE_EXISTING_DOCUMENTS) {
                return job.start2(viewer.collectionName, onConflictModeSkipIds, DocumentSet.empty(), DocumentSet.empty(), actionId);
            } else if (insertionIdResolution == ConflictResolution.ALWAYS_INSERT_AS_NEW_DOCUMENTS) {
                return job.start2(viewer.collectionName, DocumentSet.empty(), DocumentSet.empty(), onConflictModeSkipIds, actionId);
            } else {
                // Unknown values come back as a failed future instead of a thrown exception, so
                // callers see them through the future.
                return CompletableFuture.failedFuture(new RuntimeException("Not supported insertionModeForId : " + insertionIdResolution));
            }
        } else if (applyScope == ApplyScope.ONE_BY_ONE) {
            // Under ONE_BY_ONE all three sets are passed, in the order overwrite, skip, as-new.
            return job.start2(viewer.collectionName, onConflictModeOverwriteIds, onConflictModeSkipIds, onConflictModeAsNewIds, actionId);
        } else {
            return CompletableFuture.failedFuture(new RuntimeException("Not supported DocumentsInsertionMode : " + applyScope));
        }
    }

    /**
     * All three sets are empty, the same call APPLY_TO_ALL makes when its id set is empty.
     */
    public CompletableFuture<?> restoreAll(long actionId) {
        return job.start2(viewer.collectionName, DocumentSet.empty(), DocumentSet.empty(), DocumentSet.empty(), actionId);
    }

    public CompletableFuture<?> restore(ApplyScope applyScope, ConflictResolution insertionIdResolution,
            DocumentSet onConflictModeSkipIds, DocumentSet onConflictModeAsNewIds, DocumentSet onConflictModeOverwriteIds) {
        // Calling this before setRequest makes params.get() null and throws a
        // NullPointerException.
        return restore(params.get().actionId, applyScope, insertionIdResolution, 
                onConflictModeSkipIds, onConflictModeAsNewIds, onConflictModeOverwriteIds);
    }

    public void stop() {
        job.stop();
    }

    public void setRequest(RestoreRequest params) {
        this.params.set(params);
    }

    public boolean isDone() {
        return job.isDone();
    }

    public RestoreRequest getRequest() {
        return params.get();
    }

    public boolean isInProgress() {
        return job.isInProgress();
    }
}
