/*
 * Shows import nodes in a two-column checkbox tree, with names on the left and an editable "Import
 * as" column on the right. Checking a node writes the state into the node model and passes it on:
 * a database passes it to each of its children, and a collection makes its database recompute its
 * own state. The affected rows are then redrawn and each registered NodeDataChangedListener is
 * told about the clicked node. createTree builds the widget and sets its input in one step.
 */
package t3.utils.export.importer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

import app.utils.ToggleState;
import app.utils.gui.SelectionEditorActivationStrategy;
import t3.utils.widgets.WidgetFactory;

/**
 * a {@link Composite} widget for the collection/database checkbox tree
 */
final class CollectionTreeComposite extends Composite {
  /**
   * Called in registration order after every checkbox change, and given only the clicked node.
   */
  final List<NodeDataChangedListener> listeners = new ArrayList<>(1);
  private final Tree tree;
  final TreeViewer viewer;
  private final TreeViewerColumn firstColumn;
  private final TreeViewerColumn importAsColumn;
  private final ITreeContentProvider contentProvider = new ImportTreeContentProvider();

  /**
   * creates a new tree for checking collections to import
   *
   * @param parent parent to add to
   */
  public static CollectionTreeComposite createTree(final Composite parent, final Collection input) {
    // The constructor is private, so this factory is the only way to build the widget, and it sets
    // the input right away.
    final CollectionTreeComposite composite = new CollectionTreeComposite(parent);
    composite.setInput(input);
    return composite;
  }

  private CollectionTreeComposite(final Composite parent) {
    super(parent, SWT.NONE);
    final TreeColumnLayout treeColumnLayout = new TreeColumnLayout();
    this.setLayout(treeColumnLayout);

    tree = (Tree) WidgetFactory.CHECK_TREE.create(this);
    final CheckboxTreeViewer checkboxTreeViewer = new CheckboxTreeViewer(tree);

    checkboxTreeViewer.setCheckStateProvider(new CheckStateProvider(this));
    checkboxTreeViewer.addCheckStateListener(this::onCheckStateChanged);

    viewer = checkboxTreeViewer;
    firstColumn = new TreeViewerColumn(viewer, SWT.NONE);
    importAsColumn = new TreeViewerColumn(viewer, SWT.NONE);

    this.configureColumns(treeColumnLayout);
  }

  public void setFirstColumnText(final String text) {
    firstColumn.getColumn().setText(text);
  }

  private void configureColumns(final TreeColumnLayout treeColumnLayout) {
    viewer.setContentProvider(contentProvider);

    firstColumn.setLabelProvider(org.eclipse.jface.viewers.ColumnLabelProvider.createTextProvider(node -> ((ImportNode) node).getText()));
    importAsColumn.setLabelProvider(new ImportAsLabelProvider());
    importAsColumn.setEditingSupport(new ImportAsEditingSupport(this));

    // Equal weights split the width evenly between the two columns.
    treeColumnLayout.setColumnData(firstColumn.getColumn(), new ColumnWeightData(1));
    treeColumnLayout.setColumnData(importAsColumn.getColumn(), new ColumnWeightData(1));

    importAsColumn.getColumn().setText("Import as");
    ColumnViewerToolTipSupport.enableFor(importAsColumn.getViewer());

    // Editing starts through the selection strategy.
    TreeViewerEditor.create(viewer, new SelectionEditorActivationStrategy(viewer), ColumnViewerEditor.KEYBOARD_ACTIVATION | ColumnViewerEditor.TABBING_VERTICAL);
  }

  private void onCheckStateChanged(final CheckStateChangedEvent event) {
    final ImportNode element = (ImportNode) event.getElement();
    // Capacity covers the node plus its children, or at least the node plus its parent: a database
    // with 3 children gets 4, and a collection gets 2.
    final List<ImportNode> update = new ArrayList<>(Math.max(2, element.getChildren().size() + 1));
    update.add(element);
    // The model is changed before the viewer update, so the redraw below shows the new states.
    element.setState(ToggleState.fromBoolean(event.getChecked()));
    if (element instanceof DatabaseNode) {
      update.addAll(element.getChildren());
      element.getChildren().forEach(child -> child.setState(element.getState()));
    } else if (element instanceof CollectionFileNode) {
      // The parent's state depends on its children, so it is recomputed through refreshCheckState
      // and redrawn along with the child.
      update.add(element.getParent());
      ((DatabaseNode) element.getParent()).refreshCheckState();
    }
    // Only the collected nodes are redrawn, not the whole tree; null properties asks for a full
    // update of those rows.
    viewer.update(update.toArray(), null);
    listeners.forEach(listener -> listener.nodeDataChanged(element));
  }

  public void setInput(final Collection input) {
    viewer.setInput(input);
    viewer.refresh();
  }

  public void expandToLevel(final ImportNode rootNode, final int i) {
    viewer.expandToLevel(rootNode, i);
  }

  public void expandNode(final ImportNode node) {
    // ALL_LEVELS expands the whole subtree below the node.
    expandToLevel(node, AbstractTreeViewer.ALL_LEVELS);
  }

  public void expandAll() {
    viewer.expandAll();
  }

  public void refresh() {
    viewer.refresh();
  }

  public void packColumns() {
    // Each column is resized to fit its content.
    Stream.of(tree.getColumns()).forEach(TreeColumn::pack);
  }

  @Override
  public Font getFont() {
    return tree.getFont();
  }

  public void addChangeListener(final NodeDataChangedListener nodeDataChangedListener) {
    this.listeners.add(nodeDataChangedListener);
  }
}
