/*
 * Immutable summary of one purge action: its id, when it ran, how many documents and bytes it
 * covered, the DeleteMode used and a status string. DocumentBatchCursor stores these per
 * collection and rewrites unfinished ones when listing them.
 */
package app.store.model;

import java.time.LocalDateTime;

import t3.db.pool.DeleteMode;

public class ActionRecord {
  /**
   * listSummaries compares these with equals: success is returned as stored, while failure, or
   * begin with no started job, is rebuilt as a success record.
   */
  public static final String STATUS_BEGIN = "begin";
  public static final String STATUS_DELETED_NOTHING = "deleted_nothing";
  public static final String STATUS_SUCCESS = "success";
  public static final String STATUS_FAILURE = "failure";
  private final long actionId;
  private final String status;
  private final DeleteMode action;
  private final LocalDateTime time;
  private final int count;
  private final long totalSize;

  public ActionRecord(long actionId, LocalDateTime time, int count, long totalSize, DeleteMode deleteMode, String status) {
    this.actionId = actionId;
    this.time = time;
    this.count = count;
    this.totalSize = totalSize;
    this.action = deleteMode;
    this.status = status;
  }

  public long getActionId() {
    return actionId;
  }

  public LocalDateTime getTime() {
    return time;
  }

  public int getCount() {
    return count;
  }

  public long getTotalSize() {
    return totalSize;
  }

  public String getStatus() {
    return status;
  }

  public DeleteMode getAction() {
    return action;
  }
}
