package t3.utils.docsview;

import java.util.List;

import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.DocumentScope;
import app.utils.docsview.UiControl;
import app.utils.docsview.ValueDisplayMode;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;

/**
 * A documents view as the view context and its tasks see it: the view side of the document
 * operations, with the messages it shows and the edits it starts.
 */
public interface DocsView extends app.utils.docsview.DocsView, UiControl, DocsListenerBase {

  String getDatabaseName();

  String getCollectionName();

  boolean isReadOnly();

  void onProgress(long current, long total);

  void copySelection(ValueDisplayMode displayMode);

  void copySelectedDocuments();

  void pasteFromClipboard();

  void revealNode(DocumentNode node);

  void setValue(DocumentNode node, FieldType type, Object value);

  void addFieldValue(DocumentNode objectNode, List<DocumentNode> objectNodePath, int pathLevel, String newFieldName, FieldType type, Object value, DocumentScope scope);

  void showErrorMessage(String title, Throwable exception);

  void showErrorDialog(String title, Throwable exception);

  void showErrorDetail(String title, String message, Throwable exception);

  void showWarning(String title, String message);

  @Override
  default void onError(String title, Throwable throwable) {
    onOperationError(title, throwable);
  }

  @Override
  default void onInfo(String title, String message) {
    onOperationInfo(title, message);
  }

  @Override
  default void showError(String title, Throwable error) {
    onOperationError(title, error);
  }

  @Override
  default boolean isCurrentQuery(DocsViewEvent queryId) {
    return isCurrent(queryId);
  }

  @Override
  default void endBusy() {
    finishOperation();
  }
}
