package t3.utils.gui.preferences;

import java.util.ArrayDeque;
import java.util.Deque;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

import t3.utils.gui.highlight.CategoryNode;
import t3.utils.widgets.GridDataBuilder;

/**
 * Title above the page shown in the preferences dialog: the path of the selected category, in
 * which each parent category is a link that selects it in the tree.
 */
class DetailHeader {
    final PreferencesDialog dialog;
    private final Link title;
    private final Deque<CategoryNode> path = new ArrayDeque<>();

    DetailHeader(PreferencesDialog dialog, Composite parent) {
        this.dialog = dialog;
        title = new Link(parent, SWT.NONE);
        title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.HEADER_FONT));
        title.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        title.addListener(SWT.Selection, e -> {
            for (CategoryNode node : path) {
                if (node.getName().equals(e.text)) {
                    dialog.treeViewer.setSelection(new StructuredSelection(node));
                    break;
                }
            }
        });
    }

    void setNode(CategoryNode node) {
        path.clear();
        StringBuilder text = new StringBuilder();
        for (CategoryNode p = node.getParent(); p != null; p = p.getParent()) {
            path.push(p);
        }
        for (CategoryNode p : path) {
            text.append("<a href=\"").append(p.getName()).append("\">").append(p.getName()).append("</a> > ");
        }
        text.append(node.getName().replace("&", "&&"));
        title.setText(text.toString());
        title.getParent().layout(true, true);
    }
}
