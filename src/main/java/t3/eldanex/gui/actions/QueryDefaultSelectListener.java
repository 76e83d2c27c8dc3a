/*
 * Handles default selection of a query node in a tree. Editable nodes are ignored. Outside a
 * SavedQueriesTab target, nodes are also ignored when the saved-queries feature check fails.
 * Otherwise the node's content is fetched asynchronously. On the UI thread it is then either
 * passed to the callback, for a SavedQueriesTab target, or shown in an OpenTargetDialog whose
 * result is logged to telemetry.
 */
package t3.eldanex.gui.actions;

import java.util.function.Consumer;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import eldanex.gui.TabOpener;
import t3.eldanex.gui.bookmark.OpenTarget;
import app.sharing.QueryNode;
import app.utils.AppInfo;
import app.utils.EditionFeature;
import t3.utils.telemetry.Telemetry;
import t3.utils.widgets.WidgetUtils;
import t3.utils.tracking.event.model.BookmarkApplySource;
import t3.utils.history.gui.SavedQueriesTab;

class QueryDefaultSelectListener extends SelectionAdapter {

  final Object target;

  final ActionHandler owner;

  final Consumer callback;

  QueryDefaultSelectListener(ActionHandler owner, Object target, Consumer callback) {
    this.owner = owner;
    this.target = target;
    this.callback = callback;
  }

  public void widgetDefaultSelected(SelectionEvent e) {
    // The target is fixed at construction, so this only decides which branch the fetched content
    // takes.
    final boolean isSavedQueriesTab = target instanceof SavedQueriesTab;
    if (e == null) {
      return;
    }
    if (e.item == null) {
      return;
    }
    final Object eventItemData = e.item.getData();
    if (eventItemData instanceof QueryNode) {
      QueryNode navData = (QueryNode) eventItemData;
      // Editable nodes return before anything is fetched.
      if (navData.isEditable()) {
        return;
      }
      // The feature check is skipped when the target is a SavedQueriesTab.
      if (!isSavedQueriesTab &&
          !AppInfo.checkFeature(owner.control.getShell(), EditionFeature.SAVED_QUERIES_AND_HISTORY)) {
        return;
      }
      // The continuation may run on whatever thread completes the future, so both branches hop
      // back to the control's UI thread.
      navData.fetchContent().thenAccept((Consumer<OpenTarget>) openTarget -> {
        if (isSavedQueriesTab) {
          WidgetUtils.asyncExecFor(owner.control, () -> callback.accept(openTarget));
        } else {
          WidgetUtils.asyncExecFor(owner.control, () -> {
            OpenTargetDialog targetDialog =
                new OpenTargetDialog(TabOpener.getCurrent().getShell(), openTarget);
            int openTarg = targetDialog.open();

            // The dialog's return code is treated as a SavedQueriesTab ordinal when it is logged.
            Telemetry.INSTANCE.logBookmarkApplied(SavedQueriesTab.fromOrdinal(openTarg),
                BookmarkApplySource.QUERY_MANAGER_DOUBLE_CLICK);
          });
        }
      });
    }
  }
}
