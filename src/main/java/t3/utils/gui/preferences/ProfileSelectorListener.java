package t3.utils.gui.preferences;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

/**
 * A click on the profile selector shows the profile and license page and clears the tree
 * selection.
 */
public class ProfileSelectorListener extends MouseAdapter {
    final PreferencesDialog dialog;

    ProfileSelectorListener(PreferencesDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseUp(MouseEvent e) {
        dialog.treeViewer.setSelection(StructuredSelection.EMPTY);
        dialog.detailHeader.setNode(dialog.profileNode);
        dialog.detailContentLayout.topControl = dialog.profileNode.getPage().getControl();
        dialog.detailContent.layout();
    }
}
