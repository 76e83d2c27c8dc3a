package app.utils.docsview;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TreeEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import app.utils.Platform;
import app.utils.document.ArrayField;
import app.utils.document.Collection2;
import app.utils.document.Database;
import app.utils.document.DocumentNode;

/**
 * Tree viewer that reports expanded and collapsed nodes to the session and the docs view. On Windows,
 * holding the modifier key while expanding or collapsing a node applies it to the whole subtree.
 */
class DocsTreeViewer extends TreeViewer {
  /**
   * Receives the tree's expand and collapse events; both fields are set once in the constructor
   * and never reassigned.
   */
  final TreeDocsView docsView;
  final DocsSession expansionHandler;

  DocsTreeViewer(TreeDocsView docsView, Tree tree, DocsSession expansionHandler) {
    super(tree);
    this.docsView = docsView;
    this.expansionHandler = expansionHandler;
  }

  @Override
  protected void handleTreeExpand(TreeEvent event) {
    // Only Collection2, Database and ArrayField nodes are reported to the session and the view;
    // other node types reach only the superclass handling.
    if (event.item instanceof TreeItem) {
      TreeItem item = (TreeItem) event.item;
      if (item.getData() instanceof Collection2) {
        expansionHandler.onDocumentExpanded((Collection2) item.getData(), this);
        this.docsView.onNodeExpanded((DocumentNode) item.getData());
      } else if (item.getData() instanceof Database) {
        expansionHandler.onObjectExpanded((Database) item.getData(), this);
        this.docsView.onNodeExpanded((DocumentNode) item.getData());
      } else if (item.getData() instanceof ArrayField) {
        expansionHandler.onArrayExpanded((ArrayField) item.getData(), this);
        this.docsView.onNodeExpanded((DocumentNode) item.getData());
      }
    }

    // The superclass call runs after the session is told about the node, so the session already
    // knows of the expansion when the viewer creates child items.
    super.handleTreeExpand(event);

    // The subtree expansion only runs when the view enabled input-state polling and obtained the
    // reflective method; otherwise a plain single-level expand happens.
    if (Platform.isWindows() && docsView.useInputState) {
      if (null != docsView.setInputStateMethod) {
        try {
          // fills the event with the current keyboard state
          final Event event1 = new Event();
          docsView.setInputStateMethod.invoke(docsView.inputStateWidget, event1, -1);
          // The expand runs only when SWT.ALT is set in the state mask; the view is notified
          // of the node a second time after the full expansion.
          if ((event1.stateMask & SWT.ALT) != 0) {
            // modifier key held: expand the whole subtree
            docsView.treeViewer.expandToLevel(event.item.getData(), AbstractTreeViewer.ALL_LEVELS);
            this.docsView.onNodeExpanded((DocumentNode) event.item.getData());
          }
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
          // A failed reflective call is logged and swallowed, so the single-level expand that
          // already happened stays in place.
          Logger.error(e, "Failed to call setInputState on a Widget to expand all tree items");
        }
      }
    }
  }

  @Override
  protected void handleTreeCollapse(TreeEvent event) {
    if (event.item instanceof TreeItem) {
      TreeItem item = (TreeItem) event.item;
      if (item.getData() instanceof Collection2) {
        this.expansionHandler.onDocumentCollapsed((Collection2) item.getData(), this);
        // The view is told of a collapse only when the node has loaded children; a node with null
        // children was never populated and has nothing to discard.
        if (((Collection2) item.getData()).getChildNodes() != null) {
          this.docsView.onNodeCollapsed((DocumentNode) item.getData(), false);
        }
      } else if (item.getData() instanceof Database) {
        this.expansionHandler.onObjectCollapsed((Database) item.getData(), this);
        if (((Database) item.getData()).getChildNodes() != null) {
          this.docsView.onNodeCollapsed((DocumentNode) item.getData(), false);
        }
      } else if (item.getData() instanceof ArrayField) {
        this.expansionHandler.onArrayCollapsed((ArrayField) item.getData(), this);
        if (((ArrayField) item.getData()).getChildNodes() != null) {
          this.docsView.onNodeCollapsed((DocumentNode) item.getData(), false);
        }
      }
    }
    // Unlike in expand, the session hears of the collapse before the superclass removes the items.
    super.handleTreeCollapse(event);

    if (Platform.isWindows() && docsView.useInputState) {
      if (null != docsView.setInputStateMethod) {
        try {
          // fills the event with the current keyboard state
          final Event event1 = new Event();
          docsView.setInputStateMethod.invoke(docsView.inputStateWidget, event1, -1);
          // The same bit as in handleTreeExpand selects a collapse of every level below the node.
          if ((event1.stateMask & SWT.ALT) != 0) {
            // modifier key held: collapse the whole subtree
            docsView.treeViewer.collapseToLevel(event.item.getData(), AbstractTreeViewer.ALL_LEVELS);
            this.docsView.onNodeCollapsed((DocumentNode) event.item.getData(), false);
          }
        } catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {
          // Shares the expand message, so a logged failure here came from a collapse too.
          Logger.error(e, "Failed to call setInputState on a Widget to expand all tree items");
        }
      }
    }
  }
}
