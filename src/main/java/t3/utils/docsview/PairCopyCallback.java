package t3.utils.docsview;

import java.util.List;

import app.compare.ui.CompareEditor;
import app.utils.docsview.DocsViewEvent;
import app.utils.document.DocumentNode;
import t3.utils.mongo.ops.AbstractTask;
import t3.utils.mongo.pairs.PairCopyRequest;
import t3.utils.pairs.EndpointSide;

/**
 * Runs after nodes were copied between compare endpoints: the compare editor stops its progress,
 * shows a failure with the pairs not copied back among its differences, and reloads both sides.
 */
class PairCopyCallback extends AbstractTask {
  final ViewContext owner;
  final CompareEditor view;
  final DocsViewEvent request;
  final PairCopyRequest copy;
  final List<DocumentNode> nodes;
  final EndpointSide targetSide;
  final List<String> paths;
  final boolean onConnectionPool;
  final boolean isShiftActive;

  PairCopyCallback(ViewContext owner, CompareEditor view, DocsViewEvent request, PairCopyRequest copy, List<DocumentNode> nodes,
      EndpointSide targetSide, List<String> paths, boolean onConnectionPool, boolean isShiftActive) {
    this.owner = owner;
    this.view = view;
    this.request = request;
    this.copy = copy;
    this.nodes = nodes;
    this.targetSide = targetSide;
    this.paths = paths;
    this.onConnectionPool = onConnectionPool;
    this.isShiftActive = isShiftActive;
  }

  @Override
  public void run() {
    if (view.isDisposed()) {
      return;
    }
    view.hideProgress();
    if (hasFailed()) {
      view.copyFailed(copy.getProgress());
      view.reportError("Failed to copy " + nodes.size() + " item(s)", getFailure());
    }
    view.refresh();
  }
}
