package t3.utils.docsview;

import java.util.List;
import java.util.Optional;

import app.utils.docsview.ActiveViewKind;
import app.utils.document.Collection2;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.actions.CommandId;

/**
 * What the context menu of a documents view offers for the current selection of its active
 * tree, table or JSON view.
 */
public class ContextMenuState {

  private final boolean writable;
  private final boolean tree;
  private final boolean table;
  private final int selected;
  private final int documents;
  private final int fields;
  private final DocumentNode node;

  /**
   * A state that needs no selection: only the items of the whole view (insert, paste, refresh,
   * the update and delete dialogs) may be offered.
   */
  public ContextMenuState(DocsViewBase view) {
    this(!view.isReadOnly(), null, List.of());
  }

  /**
   * The state for the given nodes selected in the view of the given kind; write actions only
   * where the view is writable.
   */
  public ContextMenuState(boolean writable, ActiveViewKind viewKind, List<DocumentNode> selection) {
    this.writable = writable;
    this.tree = viewKind == ActiveViewKind.TREE;
    this.table = viewKind == ActiveViewKind.TABLE;
    this.selected = selection.size();
    int docs = 0;
    for (DocumentNode n : selection) {
      if (n instanceof Collection2) {
        docs++;
      }
    }
    this.documents = docs;
    this.fields = selected - docs;
    this.node = selected == 1 ? selection.get(0) : null;
  }

  public boolean isSingleField() {
    return node != null && !(node instanceof Collection2);
  }

  public boolean isDocumentInTree() {
    return tree && node instanceof Collection2;
  }

  public boolean isDocumentInTable() {
    return table && node instanceof Collection2;
  }

  public boolean areDocumentsInTable() {
    return table && selected > 0 && documents == selected;
  }

  public boolean areMultipleDocumentsInTable() {
    return areDocumentsInTable() && selected > 1;
  }

  public boolean hasMultipleItemsSelected() {
    return selected > 1;
  }

  public boolean hasMultipleFieldsSelected() {
    return documents + fields > 1;
  }

  public boolean isArrayElement() {
    return isSingleField() && node.hasArrayParent();
  }

  public boolean isBinaryField() {
    return isSingleField() && node.getType() == FieldType.BINARY;
  }

  public boolean canEditValue() {
    return writable && tree && isSingleField();
  }

  public boolean canEditTableValue() {
    return writable && table && isSingleField();
  }

  public boolean canRemoveField() {
    return writable && isSingleField() && !node.hasArrayParent();
  }

  public boolean canRemoveElement() {
    return writable && isArrayElement();
  }

  public boolean canRenameField() {
    return writable && isSingleField() && !node.hasArrayParent();
  }

  public boolean canAddField() {
    return writable && tree && node != null;
  }

  public boolean canAddColumn() {
    return writable && table && isSingleField();
  }

  public boolean canInsertDocument() {
    return writable;
  }

  public boolean canDeleteDocument() {
    return writable && node != null;
  }

  public boolean canViewDocument() {
    return node != null;
  }

  public boolean canEditDocument() {
    return writable && node != null;
  }

  public boolean canPaste() {
    return writable;
  }

  public boolean canExpand() {
    return tree && node != null && node.hasChildren();
  }

  public boolean canFollowReference() {
    return isSingleField() && (node.getType() == FieldType.OBJECT_ID || node.getType() == FieldType.DBREF);
  }

  public boolean canStepIntoColumn() {
    return table && isSingleField() && node.hasChildren();
  }

  public boolean canStepOut() {
    return table && node != null && !node.isAtTopLevel();
  }

  /**
   * In the table, an object cell can show its fields as embedded columns, and an embedded
   * column can be hidden again.
   */
  public Optional<CommandId> getEmbeddedFieldsAction() {
    if (!table || !isSingleField()) {
      return Optional.empty();
    }
    if (!node.hasDocumentParent()) {
      return Optional.of(CommandId.COLLECTION_HIDE_EMBEDDED_FIELDS);
    }
    if (node.hasChildren()) {
      return Optional.of(CommandId.COLLECTION_SHOW_EMBEDDED_FIELDS);
    }
    return Optional.empty();
  }

  public boolean canRefreshView() {
    return true;
  }

  public boolean canRefreshDocument() {
    return node != null;
  }

  public boolean canShowUpdateDialogs() {
    return writable;
  }
}
