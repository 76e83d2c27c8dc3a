/*
 * Describes query views that hold the loaded query in a QueryEditorState model and show it in a
 * DocsView. Display calls go to view() and state changes to model(), then refreshCache lets views
 * that are also a StatefulView save their state. storeLoadedQuery and restoreLoadedQuery write and
 * read the query's ID, type and unsaved flag under "loadedQuery.*" keys, and look the query up in
 * the bookmark manager for its type. confirmDiscardChanges asks the user before a dirty query is
 * dropped.
 */
package t3.eldanex.gui.actions;

import java.util.UUID;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import eldanex.gui.DocsView;
import t3.eldanex.gui.aggregation.AggregationHistoryItem;
import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.eldanex.gui.editor.ServerTarget;
import t3.eldanex.gui.sqltab.SqlBookmark;
import t3.utils.collectionview.CollectionTarget;
import t3.utils.gui.dialogs.SaveChoice;
import t3.utils.gui.dialogs.UnsavedChangesDialog;
import app.utils.QueryType;
import t3.utils.state.DocumentNode;
import t3.utils.state.StatefulView;

/**
 * Base for query management views that keep track of the loaded query.
 */
public interface DocsViewBase extends ExportPageListener {

  QueryEditorState model();

  DocsView view();

  default void refreshCache() {
    // Only views that are also a StatefulView persist anything; for others this does nothing.
    if (this instanceof StatefulView) {
      ((StatefulView) this).updateState();
    }
  }

  default void setViewRedraw(boolean redraw) {
    view().setRedraw(redraw);
  }

  default void displayQuery(OpenTarget query) {
    view().showQuery(query);
  }

  default void setSearchText(String text) {
    view().setSearchText(text);
  }

  void applyQuery(OpenTarget query, boolean updateHistory);

  default void loadQuery(OpenTarget query, boolean forReal) {
    // With forReal the old name is cleared before the new query is set; otherwise the model's
    // query is cleared, and either way the state is saved again.
    if (forReal) {
      model().clearName();
      model().setQuery(query);
    } else {
      model().clearQuery();
    }
    refreshCache();
  }


  default OpenTarget getCurrentQuery() {
    return model().getQuery();
  }

  default boolean hasUnsavedChanges() {
    // A dirty flag counts only while a query is loaded.
    return model().isDirty() && model().hasQuery();
  }

  Shell getShell();

  default boolean confirmDiscardChanges() {
    QueryEditorState editor = model();
    if (editor.isDirty() && editor.hasQuery()) {
      // Returns false only for CANCEL; SAVE_AS_QUERY applies the query with confirmSave's answer
      // as updateHistory, and any other choice returns true without saving.
      SaveChoice choice = UnsavedChangesDialog.open(getShell(), editor.getQuery().getDisplayName().toString(), editor.getQuery().getTypeLabel());
      if (choice == SaveChoice.SAVE_AS_QUERY) {
        applyQuery(editor.getQuery(), confirmSave(editor.getQuery()));
      }
      return choice != SaveChoice.CANCEL;
    } else {
      return true;
    }
  }

  default void storeLoadedQuery(DocumentNode queryDocumentNode) {
    //add opened query document node.
    if (model().hasQuery()) {
      // Nothing is written without a loaded query, so restoreLoadedQuery then finds no type and
      // leaves the model as it is.
      queryDocumentNode.put("loadedQuery.id", getCurrentQuery().getId().toString());
      queryDocumentNode.put("loadedQuery.type", getCurrentQuery().getTypeString());
      queryDocumentNode.put("loadedQuery.unsavedChanges", this.hasUnsavedChanges());
    }
  }

  default void restoreLoadedQuery(DocumentNode queryDocumentNode) {
    String type = (String) queryDocumentNode.get("loadedQuery.type");
    if (type != null) {
      // UUID.fromString throws IllegalArgumentException if the stored ID text is malformed.
      UUID uuid = UUID.fromString((String) queryDocumentNode.get("loadedQuery.id"));
      OpenTarget q = null;
      // Each type string selects one bookmark manager; an unknown type leaves q null and ends in
      // the warning below.
      if (CollectionTarget.getFeatureType().getSpecificTypeString().equals(type)) {
        q = BookmarkManager.remoteManager.findResource(uuid);
      } else if (ServerTarget.getFeatureType().getSpecificTypeString().equals(type)) {
        q = BookmarkManager.externalManager.findResource(uuid);
      } else if (AggregationHistoryItem.getFeatureType().getSpecificTypeString().equals(type)) {
        q = BookmarkManager.networkManager.findResource(uuid);
      } else if (SqlBookmark.getFeatureType().getSpecificTypeString()
              .equals(type)) {
        q = BookmarkManager.archiveManager.findResource(uuid);
      }
      if (q != null) {
        model().setQuery(q);
        // The flag is unboxed, so it must have been stored alongside the type, as storeLoadedQuery
        // does.
        if ((boolean) queryDocumentNode.get("loadedQuery.unsavedChanges")) {
          model().markDirty();
        }
      } else {
        Logger.warn("Trying to restore query with ID {} but query does not exist (anymore)", uuid.toString());
      }
    }
  }

  boolean isSingleQueryLoaded();

  /** Query views take both saved queries and history entries. */
  default boolean isAllowed(QueryType type) {
    return true;
  }

  boolean isReadOnlyView();

  default boolean canCloseSafely() {
    return true;
  }

  boolean confirmSave(OpenTarget target);


}
