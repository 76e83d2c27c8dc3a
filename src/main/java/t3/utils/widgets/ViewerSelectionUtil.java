package t3.utils.widgets;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Expands and collapses the selected nodes of a tree viewer, one level or recursively.
 */
public final class ViewerSelectionUtil
{
    private ViewerSelectionUtil()
    {
    }

    public static Object firstSelected(TreeViewer viewer)
    {
        return viewer.getStructuredSelection().getFirstElement();
    }

    public static void expand(TreeViewer viewer, boolean recursive)
    {
        int levels = recursive ? AbstractTreeViewer.ALL_LEVELS : 1;
        for (Object element : ((IStructuredSelection) viewer.getSelection()).toList())
            viewer.expandToLevel(element, levels);
    }

    public static void collapse(TreeViewer viewer, boolean recursive)
    {
        int levels = recursive ? AbstractTreeViewer.ALL_LEVELS : 1;
        for (Object element : ((IStructuredSelection) viewer.getSelection()).toList())
            viewer.collapseToLevel(element, levels);
    }

    public static void expandSelected(TreeViewer viewer, boolean recursive) { expand(viewer, recursive); }

    public static void collapseSelected(TreeViewer viewer, boolean recursive) { collapse(viewer, recursive); }

    public static void expandRecursively(TreeViewer viewer, boolean recursive) { expand(viewer, recursive); }

    public static void collapseRecursively(TreeViewer viewer, boolean recursive) { collapse(viewer, recursive); }

    /**
     * Expands the whole tree, or only its first level of branches.
     */
    public static void setExpandedBranches(TreeViewer viewer, boolean recursive)
    {
        if (recursive)
            viewer.expandAll();
        else
            viewer.expandToLevel(2);
    }

    /**
     * Collapses the whole tree, or only its top-level nodes' children.
     */
    public static void setExpandedTree(TreeViewer viewer, boolean recursive)
    {
        if (recursive)
            viewer.collapseAll();
        else
            viewer.collapseToLevel(viewer.getInput(), 1);
    }
}
