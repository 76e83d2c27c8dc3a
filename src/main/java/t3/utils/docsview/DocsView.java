package t3.utils.docsview;

import java.util.List;

import app.utils.DocumentResult;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.DocumentScope;
import app.utils.docsview.UiControl;
import app.utils.docsview.ValueDisplayMode;
import app.utils.document.Collection2;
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

  void showInfoAsync(String title, String message);

  void onOperationMessage(String title, String message, boolean isRefresh);

  DocsViewEvent getCurrentRequest();

  boolean isBusy();

  /** The query has delivered its whole result; by default the view's operation ends. */
  default void onResultComplete(DocumentResult result) {
    onRequestFinished();
  }

  /** The query failed; by default the error is shown and the view's operation ends. */
  default void onQueryFailed(DocumentResult result, Throwable throwable) {
    onQueryError(result, throwable);
  }

  /**
   * Called before the view type switches and before the customize menu opens; the view's query is
   * not run again (refresh does that).
   */
  default void reload() {
  }

  void refreshDocument(Collection2 doc);

  void onFieldRemoved(DocumentNode node);

  void onValueUpdateFailed(DocumentNode node, Object originalValue, Throwable exception);

  void onRenameFailed(DocumentNode node, String originalName, Throwable exception);

  void onDocumentReplaced(Collection2 oldDocument, Collection2 newDocument);

  void renameField(DocumentNode node, String newName);

  void insertDocument();

  void viewDocument();

  void editDocument();

  void editDocumentAt(int x, int y);

  void refreshSelectedDocument();

  void deleteDocument();

  void showUpdateDialog(boolean searchQuery);

  void showDeleteDialog(boolean searchQuery);

  void editValue();

  void editTableCellValue();

  void followReference();

  void find(boolean forward);

  void renameSelectedField();

  void removeSelectedField();

  void removeSelectedItems();

  void addFieldAction();

  void addElementAction();

  void addTableColumn();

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
  default void showInfo(String title, String message) {
    onOperationInfo(title, message);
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
