package app.utils.docsview;

import app.utils.DocumentResult;
import app.utils.document.Collection2;
import app.utils.document.DocumentNode;

public interface DocsView extends ViewNode, DocsListenerBase {

  boolean isDisposed();

  void showDocument(DocumentNode document, NodeUpdate nodeUpdate);

  void showDocumentError(
    DocumentNode document,
    Object queryResult,
    Throwable failure
  );

  void showDocumentFailure(
    DocumentNode document,
    String s,
    Throwable failure
  );

  void onDocumentRemoved(DocumentNode document);

  void onDocumentUpdated(DocumentNode document);


  /**
   * Views that do not react to selection can leave this out.
   */
  default void onDocumentSelected(DocumentNode document) {
    // default no-op
  }

  /**
   * By default, a cancelled or failed query ends the view's current operation.
   */
  default void onQueryAborted(DocumentResult result) {
    finishOperation();
  }

  void onDocumentChanged(Collection2 document);

  void onCollectionMoved(Collection2 collection, Collection2 newCollection);


  default void onQueryResult(DocumentResult result,
                             boolean failedDeleteOperation) {
    // default no-op
  }

  /**
   * Shows the error first, then goes through onQueryAborted so the pending operation is finished
   * even on failure.
   */
  default void onQueryError(DocumentResult result, Throwable error) {
    showErrorAsync("Query Failed", "Failed to retrieve documents", error);
    onQueryAborted(result);
  }

  void refresh();

  /** Ends the view's current operation: stops the progress display and runs what waited for it. */
  void finishOperation();

  void refreshNode(DocumentNode node);

  void onNodeUpdated(DocumentNode node, NodeUpdate reason);

  void onOperationInfo(String title, String message);

  void showErrorAsync(String title, String message, Throwable throwable);

  void onOperationError(String title, Throwable throwable);

  /** The messages that the background tasks of the view show; by default as operation messages. */
  default void showError(String title, Throwable error) {
    onOperationError(title, error);
  }

  default void showErrorMessage(String title, Throwable error) {
    onOperationError(title, error);
  }

  default void showInfo(String title, String message) {
    onOperationInfo(title, message);
  }

  /** A failure that has only a message, such as a rejected edit. */
  default void showStatus(String title, String message) {
    onOperationError(title, new DocsViewException(message));
  }

  /** Whether the request is still the one the view follows. */
  default boolean isCurrentRequest(DocsViewEvent request) {
    return isCurrent(request);
  }

  default void onRequestFinished() {
    finishOperation();
  }

}
