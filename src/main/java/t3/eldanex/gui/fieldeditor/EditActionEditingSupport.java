/*
 * Turns activating a cell into the tree panel's edit action: the action map is rebuilt from the
 * owner on each activation, and its EDIT entry, if present, is run as a Runnable.
 */
package t3.eldanex.gui.fieldeditor;

import java.util.Map;

import org.eclipse.jface.viewers.ColumnViewer;

import t3.utils.widgets.ActivationEditingSupport;

class EditActionEditingSupport extends ActivationEditingSupport {
    final FieldTreePanel owner;

    EditActionEditingSupport(FieldTreePanel owner, ColumnViewer viewer) {
        super(viewer);
        this.owner = owner;
    }

    @Override
    protected void activate(Object element) {
        Map actions = owner.buildActions();

        if (actions.containsKey(FieldAction.EDIT)) {
            ((Runnable) actions.get(FieldAction.EDIT)).run();
        }
    }
}
