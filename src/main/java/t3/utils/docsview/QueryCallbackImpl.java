package t3.utils.docsview;

import java.util.function.BiConsumer;

import app.utils.DocumentResult;
import app.utils.docsview.DocsViewEvent;
import app.utils.document.Collection2;
import t3.utils.mongo.query.Callback2;

/**
 * Hands the single document that a find by _id returned, or the failure, to a consumer on the UI
 * thread, as long as the find is still the view's current request.
 */
class QueryCallbackImpl implements Callback2 {
  final ViewContext owner;
  final DocsView view;
  final DocsViewEvent request;
  final BiConsumer<Collection2, Throwable> whenDone;

  QueryCallbackImpl(ViewContext owner, DocsView view, DocsViewEvent request, BiConsumer<Collection2, Throwable> whenDone) {
    this.owner = owner;
    this.view = view;
    this.request = request;
    this.whenDone = whenDone;
  }

  @Override
  public void onCompleted(DocumentResult documents) {
    view.asyncExecOnUiThread(() -> {
      if (view.isDisposed() || !view.isCurrent(request)) {
        return;
      }
      if (documents.getDocuments().isEmpty()) {
        whenDone.accept(null, new Exception("Document not found"));
      }
      else {
        whenDone.accept((Collection2) documents.getDocuments().asList().get(0), null);
      }
    });
  }

  @Override
  public void onCancelled(DocumentResult documents) {
    view.asyncExecOnUiThread(() -> {
      if (view.isCurrent(request)) {
        view.finishOperation();
      }
    });
  }

  @Override
  public void onFailed(DocumentResult documents, Throwable throwable) {
    view.asyncExecOnUiThread(() -> {
      if (view.isDisposed() || !view.isCurrent(request)) {
        return;
      }
      whenDone.accept(null, throwable);
    });
  }
}
