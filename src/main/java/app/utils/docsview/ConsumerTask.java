/*
 * Background task that hands the event, the first entry of the values array and any failure
 * recorded by AbstractTask to a TriConsumer when run.
 */
package app.utils.docsview;

import t3.utils.docsview.ViewContext;

import app.utils.TriConsumer;
import t3.utils.mongo.ops.AbstractTask;

public class ConsumerTask extends AbstractTask {
  final TriConsumer acceptor;
  final DocsViewEvent documentId;
  final long[] values;
  final ViewContext owner;

  public ConsumerTask(ViewContext owner,
               TriConsumer acceptor, DocsViewEvent documentId, long[] values) {
    this.owner = owner;
    this.acceptor = acceptor;
    this.documentId = documentId;
    this.values = values;
  }

  @Override
  public void run() {
    // Only values[0] is passed on, so the array must hold at least one entry.
    acceptor.accept(
      this.documentId, this.values[0], this.getFailure()
    );
  }
}
