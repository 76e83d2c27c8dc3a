/*
 * Base composite that lays out a two-column JFace tree viewer over a BaseNode content provider.
 * The constructor runs a fixed sequence of overridable steps: inner composite, TreeColumnLayout,
 * tree, viewer, first column, second column, then content binding. Subclasses supply the second
 * column's label provider and editing support, while the first column uses DefaultLabelProvider
 * unless addFirstColumn is overridden. Because these hooks run inside the constructor, subclass
 * fields are not yet assigned when they are called.
 */
package t3.utils.widgets;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import t3.items.ItemKind;
import t3.model.sharing.tree.BaseNode;
import t3.model.sharing.tree.DefaultLabelProvider;
import app.sharing.MenuBuilder;

public abstract class AbstractTreeComposite extends Composite
{
    public final BaseNode provider;
    public final Tree tree;
    /**
     * Null when the two-argument constructor is used.
     */
    public final ItemKind options;

    public AbstractTreeComposite(final Composite parent, final BaseNode provider)
    {
        this(parent, provider, null);
    }

    public AbstractTreeComposite(final Composite parent, final BaseNode provider, final ItemKind options)
    {
        super(parent, SWT.NONE);

        setLayout(GridLayoutBuilder.create().build());
        setLayoutData(GridDataBuilder.create().fill(true, true).build());

        this.provider = provider;
        this.options = options;

        // A TreeColumnLayout must sit on a composite whose only child is the tree, so the tree
        // goes in a separate inner composite rather than in this one.
        Composite inner = createInnerComposite();
        inner.setLayoutData(GridDataBuilder.create().fill(true, true).build());

        TreeColumnLayout treeColumnLayout = createColumnLayout();
        inner.setLayout(treeColumnLayout);

        tree = createTree(inner);

        TreeViewer treeViewer = createViewer(tree);
        // Expands two levels once input is set in bindContent, which is why this call comes before
        // bindContent.
        treeViewer.setAutoExpandLevel(2);

        // With weights 3 and 2, the columns share the width about 60% to 40%.
        addFirstColumn(treeViewer, treeColumnLayout);
        addSecondColumn(treeViewer, treeColumnLayout);

        bindContent(treeViewer);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Also changes the tree itself, since disabling the composite does not change its child's
        // own enabled state.
        super.setEnabled(enabled);
        tree.setEnabled(enabled);
    }

    /**
     * Default hooks: every type counts as checked and change notifications are ignored; subclasses
     * override them.
     */
    public boolean isChecked(Object type) { return true;}
    public void onChange(MenuBuilder menuBuilder) {}

    protected Composite createInnerComposite()
    {
        return new Composite(this, SWT.NONE);
    }

    protected Tree createTree(Composite parent)
    {
        // The cast requires WidgetFactory.def to produce a Tree; any other widget fails here with
        // a ClassCastException.
        Tree tree = (Tree) WidgetFactory.def.createWidget(parent);
        tree.setLayout(GridLayoutBuilder.create().build());
        tree.setLayoutData(GridDataBuilder.create().fill(true, true).build());
        return tree;
    }

    protected TreeViewer createViewer(Tree tree)
    {
        return new TreeViewer(tree);
    }

    protected int firstColumnWeight() { return 3; }

    protected int secondColumnWeight() { return 2; }

    protected TreeViewerColumn addFirstColumn(TreeViewer treeViewer, TreeColumnLayout treeColumnLayout)
    {
        TreeViewerColumn column1 = new TreeViewerColumn(treeViewer, SWT.NONE);
        treeColumnLayout.setColumnData(column1.getColumn(), new ColumnWeightData(firstColumnWeight()));
        column1.setLabelProvider(new DefaultLabelProvider());
        return column1;
    }

    protected TreeViewerColumn addSecondColumn(TreeViewer treeViewer, TreeColumnLayout treeColumnLayout)
    {
        TreeViewerColumn column2 = new TreeViewerColumn(treeViewer, SWT.NONE);
        treeColumnLayout.setColumnData(column2.getColumn(), new ColumnWeightData(secondColumnWeight()));
        column2.setLabelProvider(createLabelProvider());
        column2.setEditingSupport(createEditingSupport(treeViewer));
        return column2;
    }

    protected TreeColumnLayout createColumnLayout()
    {
        return new TreeColumnLayout();
    }

    protected void bindContent(TreeViewer treeViewer)
    {
        treeViewer.setContentProvider(provider);
        // The provider serves both as the content provider and as the source of the root input.
        treeViewer.setInput(provider.getRoot());
    }

    protected abstract ValueColumnLabelProvider createLabelProvider();

    protected abstract PasswordRevealListener createEditingSupport(TreeViewer treeViewer);
}
