/*
 * Mutable tally of count, total size and last time, filled by the lambda in deleteAndSummarize,
 * which cannot reassign its own locals.
 */
package app.store.service;

import java.time.LocalDateTime;

class DeletionAccumulator {
  int count;
  long totalSize;
  LocalDateTime lastTime;
  final DocumentBatchCursor store;

  DeletionAccumulator(DocumentBatchCursor store) {
    this.store = store;
    this.count = 0;
    this.totalSize = 0L;
    this.lastTime = null;
  }
}
