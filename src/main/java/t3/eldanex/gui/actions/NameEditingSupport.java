package t3.eldanex.gui.actions;

import java.util.UUID;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.TreeViewer;

import app.sharing.QueryNode;
import t3.eldanex.gui.bookmark.BookmarkManager;
import t3.eldanex.gui.bookmark.OpenTarget;
import t3.utils.gui.dialogs.Dialogs;

/**
 * Renames a folder in place in the save dialog's folder tree; the new name is saved at once.
 */
class NameEditingSupport extends EditingSupport {

    final FolderTreePanel panel;

    NameEditingSupport(FolderTreePanel panel, TreeViewer viewer) {
        super(viewer);
        this.panel = panel;
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        return new TextCellEditor(((TreeViewer) getViewer()).getTree());
    }

    /** Only editable folders below the roots can be renamed. */
    @Override
    protected boolean canEdit(Object element) {
        return element instanceof QueryNode node && node.isEditable() && node.isEditable() && node.getResource() != null;
    }

    @Override
    protected Object getValue(Object element) {
        return ((QueryNode) element).getName();
    }

    @Override
    protected void setValue(Object element, Object value) {
        QueryNode node = (QueryNode) element;
        String name = ((String) value).strip();
        if (name.equals(node.getName())) {
            return;
        }
        String error = BookmarkManager.nameValidator().isValid(name);
        if (error != null) {
            Dialogs.showWarning(getViewer().getControl().getShell(), "Rename folder", error);
            return;
        }
        OpenTarget folder = BookmarkManager.findAnywhere(UUID.fromString(node.getResource().getMetadata().getId()));
        if (folder == null) {
            return;
        }
        folder.setName(name);
        if (BookmarkManager.placeOnTree(folder, false)) {
            node.reload();
            panel.refresh();
        }
    }
}
