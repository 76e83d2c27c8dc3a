/*
 * Shows a document model as a three-column tree of sources, fields and values, and turns the
 * current selection into the set of field actions it allows. buildActions inspects the selection
 * through helpers such as getSingleSelection, findParentObject and findArrayElement, and returns
 * an EnumMap of runnables. The context menu, the remove shortcut and outside callers all read that
 * map, and each runnable forwards to the FieldActionListener given through setActions. setInput
 * and refresh redraw the tree fully expanded, and refresh puts the old selection back if redrawing
 * lost it. Static helpers map a value to an icon, label, tooltip, color or list of child nodes.
 */
package t3.eldanex.gui.fieldeditor;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import eldanex.gui.ContextMenuHelper;
import eldanex.gui.MenuBuilder;
import t3.utils.widgets.ViewerSelectionUtil;
import t3.utils.widgets.WidgetFactory;
import app.utils.TriConsumer;
import app.utils.docsview.TreeTypeIcons;
import app.utils.document.FieldType;
import app.utils.gui.ColorFactory;
import app.utils.gui.SelectionEditorActivationStrategy;
import t3.utils.gui.theming.ThemeSettings;
import app.utils.CollectionUtil;
import t3.utils.actions.CommandId;
import t3.utils.keys.KeyBindings;
import t3.utils.keys.KeyListenerFactory;
import t3.utils.model.ArrayValue;
import t3.utils.model.DocumentModel;
import t3.utils.model.FieldValue;
import t3.utils.model.ObjectValue;
import t3.utils.model.PrimitiveValue;
import t3.utils.model.Relation;
import t3.utils.model.RelationPart;
import t3.utils.model.RelationValue;
import t3.utils.model.ValueLookup;
import t3.utils.model.coloring.ColorMatcher;
import t3.utils.model.coloring.ColorMode;
import t3.utils.model.coloring.ColorPredicate;

/** TreeView + field actions. */
class FieldTreePanel extends Composite {
    private final TreeViewer viewer;
    /**
     * Receiver of every action runnable. The lambdas read this field when they run, not when they
     * are built, so it must be set through setActions before any menu item or shortcut fires.
     */
    FieldActionListener actions;
    /**
     * Starts as a no-op consumer until setSourceModel replaces it.
     */
    TriConsumer sourceModel = CollectionUtil.noOp();
    private ColorMode colorMode = ColorMode.DEFAULT;
    FieldRowNode selectedRow;

    public FieldTreePanel( Composite parent, int style ) {
        super( parent, style );
        // TreeColumnLayout needs a ColumnWeightData for each column; the equal weights of 1 below
        // split the width into three equal shares.
        final var layout = new TreeColumnLayout();
        setLayout( layout );
        
        final var tree = (Tree) WidgetFactory.instance.createTree( this );
        this.viewer = new TreeViewer( tree );
        // Hash lookup makes the viewer find items by element through hashCode and equals, as
        // setSelection and editElement do later.
        this.viewer.setUseHashlookup( true );
        
        final var column1 = new TreeViewerColumn( this.viewer, SWT.NONE );
        layout.setColumnData( column1.getColumn(), new ColumnWeightData( 1 ) );
        column1.getColumn().setText( "Field name" );
        column1.setLabelProvider( new ItemLabelProvider(this) );

        final var column2 = new TreeViewerColumn( this.viewer, SWT.NONE );
        layout.setColumnData( column2.getColumn(), new ColumnWeightData( 1 ) );
        column2.getColumn().setText( "Source dataset" );
        column2.setLabelProvider( new TextLabelProvider(this) );

        final var columnSource = new TreeViewerColumn( this.viewer, SWT.NONE );
        layout.setColumnData( columnSource.getColumn(), new ColumnWeightData( 1 ) );
        columnSource.getColumn().setText( "Source column" );
        columnSource.setLabelProvider( new SourceColumnLabelProvider(this) );

        // Only the name column edits field names; the dataset and source-column cells each get
        // their own instance of a second editing support class.
        column1.setEditingSupport( new FieldNameEditingSupport( this, this.viewer ) );
        Lists.newArrayList( column2, columnSource )
            .forEach( c -> c.setEditingSupport( new EditActionEditingSupport(this,this.viewer) ) );

        // Editing starts through SelectionEditorActivationStrategy.
        TreeViewerEditor.create( this.viewer, 
            new SelectionEditorActivationStrategy( this.viewer ),
            ColumnViewerEditor.KEYBOARD_ACTIVATION | ColumnViewerEditor.TABBING_VERTICAL );

        // Must be set before setInput; setColorMode later casts it back to FieldContentProvider.
        this.viewer.setContentProvider( new FieldContentProvider() );
        viewer.getTree().setHeaderVisible( true );

        // Enables per-cell tooltips supplied by the column label providers.
        ColumnViewerToolTipSupport.enableFor( this.viewer );
        // One menu is attached to the tree and handed, together with this panel, to a menu
        // listener.
        final var contextMenu = new Menu( tree );
        tree.setMenu( contextMenu );
        contextMenu.addMenuListener( new FieldMenuListener(this,contextMenu) );
        setupDragAndDrop();

        // The remove shortcut rebuilds the action map when pressed, so it acts on the selection at
        // that moment. buildActions adds either the single-field or the multiple-field key, never
        // both.
        var shortcuts = new KeyBindings();
        shortcuts.onCommand( CommandId.GENERAL_REMOVE_ITEM ).perform( () -> {
            var actions = buildActions();
            if( actions.containsKey(FieldAction.REMOVE_ONE_FIELD    ) )
                 actions.get(FieldAction.REMOVE_ONE_FIELD).run();
            else if( actions.containsKey(FieldAction.REMOVE_MULTIPLE_FIELDS) )
                actions.get(FieldAction.REMOVE_MULTIPLE_FIELDS).run();
        });
        KeyListenerFactory.install( this.viewer.getControl(), shortcuts );
    }

    /**
     * Dragging and dropping only moves rows, never copies them, and carries the data as text.
     */
    private void setupDragAndDrop() {
        var transfers = new Transfer[] { 
            TextTransfer.getInstance()
        };
        this.viewer.addDragSupport( 
            DND.DROP_MOVE, transfers, new FieldDragSource(this) );
        this.viewer.addDropSupport( 
            DND.DROP_MOVE, transfers, new FieldDropTarget(this,this.viewer) );
    }
        
    /** @return selected source or <tt>NULL</tt> unless exactly one source is selected. */
    public Relation getSingleSource() {
        // Collects the relation of each selected node and drops duplicates. Three selected rows
        // under one relation give a single entry, which is returned; an empty selection, or rows
        // from two relations, give null.
        var sources = this.getSelectedItems().stream()
            .map(FieldTreeNode::relation)
            .distinct()
            .collect( Collectors.toList() );
        if( sources.size() != 1 ) return null;
        return sources.get(0);
    }
    
    /**
     * Rebuilds the menu from scratch each time. Only actions present in the map appear, in groups
     * for relations, additions, edit/rename and clear/remove.
     */
    final void fillContextMenu( Menu menu ) {
        var actions = buildActions();

        var gen = new MenuBuilder();
        if( actions.containsKey( FieldAction.ADD_ONE_TO_ONE ) )
            gen.addItem( "Add &one-to-one relationship", actions.get(
                    FieldAction.ADD_ONE_TO_ONE ) );
        
        gen.startNewGroup();
        if( actions.containsKey( FieldAction.ADD_FINAL_FIELD ) )
            gen.addItem( "Add &field", actions.get( FieldAction.ADD_FINAL_FIELD ) );
        if( actions.containsKey( FieldAction.ADD_ARRAY_FIELD ) )
            gen.addItem( "Add &array field", actions.get( FieldAction.ADD_ARRAY_FIELD ) );
        if( actions.containsKey( FieldAction.ADD_OBJECT_FIELD ) )
            gen.addItem( "Add &object field", actions.get( FieldAction.ADD_OBJECT_FIELD ) );

        if( actions.containsKey(FieldAction.SET_OBJECT_AS_CONTENT_OF_ARRAY) )
            gen.addItem( "Add object as content of the array", 
                actions.get( FieldAction.SET_OBJECT_AS_CONTENT_OF_ARRAY ) );
        if( actions.containsKey(FieldAction.SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY) )
            gen.addItem( "Add final value as content of the array", 
                actions.get( FieldAction.SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY ) );
        if( actions.containsKey(FieldAction.SET_ARRAY_AS_CONTENT_OF_ARRAY) )
            gen.addItem( "Add sub-array as content of the array", 
                actions.get( FieldAction.SET_ARRAY_AS_CONTENT_OF_ARRAY ) );
        
        gen.startNewGroup();
        // When both EDIT and RENAME exist, one combined item runs EDIT's action. RENAME alone
        // starts in-place editing of the name cell.
        if( actions.containsKey(FieldAction.EDIT) && actions.containsKey(FieldAction.RENAME) )
            gen.addItem( "&Edit / Rename", actions.get(FieldAction.EDIT) );
        else if( actions.containsKey(FieldAction.EDIT) )
            gen.addItem( "&Edit", actions.get(FieldAction.EDIT) );
        else if( actions.containsKey(FieldAction.RENAME) )
            gen.addItem( "R&ename", actions.get(FieldAction.RENAME) );

        gen.startNewGroup();
        if( actions.containsKey( FieldAction.CLEAR_ARRAY ) ) 
            gen.addItem( "&Clear content", actions.get( FieldAction.CLEAR_ARRAY ) );
        // At most one of the two remove keys exists, so only one remove item shows. Either item
        // displays the shortcut of the general remove command.
        if( actions.containsKey( FieldAction.REMOVE_ONE_FIELD ) ) 
            gen.addItem( "&Remove this field", 
                CommandId.GENERAL_REMOVE_ITEM.getShortcut(),
                actions.get( FieldAction.REMOVE_ONE_FIELD ) );
        if( actions.containsKey( FieldAction.REMOVE_MULTIPLE_FIELDS ) ) 
            gen.addItem( "&Remove selected fields", 
                CommandId.GENERAL_REMOVE_ITEM.getShortcut(),
                actions.get( FieldAction.REMOVE_MULTIPLE_FIELDS ) );
        
        // Old items are cleared first so entries from the previous selection do not remain.
        ContextMenuHelper.clear( menu );
        ContextMenuHelper.populate( menu, gen );
    }
    
    /** @return map of available actions for the current selection. */
    public Map<FieldAction, Runnable> buildActions() {
        // The viewer input is cast to DocumentModel, and a new ValueLookup is built from it on
        // each call.
        final var model = (DocumentModel) this.viewer.getInput();
        var lookup = new ValueLookup( model );
        
        // add field
        var actions = new EnumMap<FieldAction, Runnable>( FieldAction.class );
        // Each action is added only when the selection supports it, so callers treat a missing key
        // as "not available".
        final var relation = findSelectedRelation();
        if( relation != null )
            actions.put( FieldAction.ADD_ONE_TO_ONE, () -> this.actions.addOneToOne(relation) );

        // Adding a field needs a target object; findParentObject resolves a row, source or array
        // to one.
        final var parent = findParentObject(lookup);
        if( parent != null ) {
            actions.put( FieldAction.ADD_FINAL_FIELD, () -> this.actions.addFinalField(parent) );
            actions.put( FieldAction.ADD_ARRAY_FIELD, () -> this.actions.addArrayField(parent) );
            actions.put( FieldAction.ADD_OBJECT_FIELD, () -> this.actions.addObjectField(parent) );
        }

        // rename or edit field
        final FieldRowNode sel = this.getSelectedRow();
        // Any single field row can be renamed in place through column 0. Rows holding a primitive
        // also get EDIT, which calls renameField with the row's parent object and key.
        if( sel != null ) {
            final var parentObject = sel.parent;
            if( sel.value instanceof PrimitiveValue )
                actions.put( FieldAction.EDIT, () -> this.actions.renameField(parentObject, sel.key) );
            actions.put( FieldAction.RENAME, () -> this.viewer.editElement(sel, 0) );
        }
        
        // array content
        final var array = findArrayElement();
        // An empty array offers three ways to set its element. An array that already has an
        // element only offers clearing it.
        if( array != null ) {
            if( array.element() == null ) {
                actions.put( FieldAction.SET_OBJECT_AS_CONTENT_OF_ARRAY, () -> 
                    this.actions.setObjectAsElement(array) );
                actions.put( FieldAction.SET_FINAL_VALUE_AS_CONTENT_OF_ARRAY, () -> 
                    this.actions.setFinalValueAsElement(array) );
                actions.put( FieldAction.SET_ARRAY_AS_CONTENT_OF_ARRAY, () -> 
                    this.actions.setArrayAsElement(array) );
            } else {
                actions.put( FieldAction.CLEAR_ARRAY, () -> this.actions.clearArray(array) );
            }
        }
        
        // A selected primitive value node gets EDIT for its value. Because EnumMap.put replaces,
        // this would override the EDIT entry set above if both applied.
        final var item = this.getSingleSelection();
        if( item instanceof FieldValueNode ) {
            final var value = ((FieldValueNode) item).value;
            if( value instanceof PrimitiveValue )
                actions.put( FieldAction.EDIT, () -> this.actions.editValue((PrimitiveValue) value) );
        }
        
        // Moving needs the row's parent object, found through the lookup. A row with no parent
        // there gets no move actions.
        if( item instanceof FieldRowNode ) {
            final var selx = (FieldRowNode) item;
            final var daddy = lookup.parentOf(selx.value);
            if( daddy!=null ) {
                actions.put(FieldAction.MOVE_FIELD_UP, () -> this.actions.moveFieldUp(daddy,selx.key) );
                actions.put(FieldAction.MOVE_FIELD_DOWN, () -> this.actions.moveFieldDown(daddy,selx.key) );
            }
        }

        // remove field
        final var pairs = this.getSelectedFieldPairs();
        // Both remove keys run the same call with the same list of (parent, key) pairs. Only the
        // key differs, so the menu can word the item for one field or for many.
        if( ! pairs.isEmpty() ) {
            if( pairs.size() == 1 )
                actions.put( FieldAction.REMOVE_ONE_FIELD, () -> this.actions.removeFields(pairs) );
            else
                actions.put( FieldAction.REMOVE_MULTIPLE_FIELDS, () -> this.actions.removeFields(pairs) );
        }
        return actions;
    }
    
    /**
     * Resolves the object that new fields go into, checking in this order: a selected source's own
     * object, a selected row whose value is an object, the object element of a selected array, and
     * then the parent of the selected row. For example, selecting a primitive row under object X
     * fails the first three checks and returns X, so the new field becomes a sibling. Returns null
     * when nothing applies or the selection is not a single node.
     */
    private ObjectValue findParentObject( ValueLookup lookup ) {
        final var selObject = this.getSingleSelection();
        if( selObject instanceof SourceNode )
            return ((SourceNode) selObject).relation.relation().objectValue();
        if( selObject instanceof FieldRowNode ) {
            final var value = ((FieldRowNode) selObject).value;
            if( value instanceof ObjectValue )
                return (ObjectValue) value;
        }
        final var array = findArrayElement();
        if( array!=null && array.element() instanceof ObjectValue )
            return (ObjectValue) array.element();
        if( selObject instanceof FieldRowNode ) {
            final var selx = (FieldRowNode) selObject;
            final var selObjectZ = lookup.parentOf(selx.value);
            if( selObjectZ!=null )
                return selObjectZ;
        }
        return null;
    }
    
    private FieldRowNode getSelectedRow() {
        final var selected = this.getSingleSelection();
        if( selected instanceof FieldRowNode )        
             return (FieldRowNode) selected;
        else return null;
    }

    /**
     * Finds the relation for a one-to-one addition: a source node directly, or a row or value node
     * whose value is a RelationValue; otherwise null.
     */
    private RelationValue findSelectedRelation() {
        final var sel = this.getSingleSelection();
        if( sel==null ) return null;
        if( sel instanceof SourceNode )
            return ((SourceNode) sel).relation;
        if( sel instanceof FieldRowNode ) {
            final var value = ((FieldRowNode) sel).value;
            if( value instanceof RelationValue )
                return (RelationValue) value;
        }
        if( sel instanceof FieldValueNode ) {
            final var value = ((FieldValueNode) sel).value;
            if( value instanceof RelationValue )
                return (RelationValue) value;
        }
        return null;
    }
    
    /**
     * Finds the array that the array-content actions apply to: the selected node's own array, or
     * for an EmptyNode or ObjectNode placeholder, the array held by its parent node. For example,
     * selecting the empty-object placeholder under an array row returns that array, so CLEAR_ARRAY
     * is offered.
     */
    private ArrayValue findArrayElement() {
        final var sel1 = this.getSingleSelection();
        if( sel1==null ) return null;
        final var array1 = findArrayIn(sel1);
        if( array1!=null ) return array1;
        
        if( sel1 instanceof EmptyNode ) {
            final var array = findArrayIn(sel1.parentNode());
            if( array!=null ) return array;
        }
        
        if( sel1 instanceof ObjectNode ) {
            final var array = findArrayIn(sel1.parentNode());
            if( array!=null ) return array;
        }
        
        if( sel1 instanceof FieldValueNode ) {
            final var value = ((FieldValueNode) sel1).value;
            if( value instanceof ArrayValue )
                return (ArrayValue) value;
        }
        return null;
    }
    
    /** @return <tt>NULL</tt> if not found. */
    private ArrayValue findArrayIn( FieldTreeNode selected ) {
        // Only row nodes and value nodes can carry an array; every other node kind gives null.
        if( selected instanceof FieldRowNode ) {
            final var value = ((FieldRowNode) selected).value;
            if( value instanceof ArrayValue )
                return (ArrayValue) value;
        }
        if( selected instanceof FieldValueNode ) {
            final var sely = (FieldValueNode) selected;
            if( sely.value instanceof ArrayValue )
                return (ArrayValue) sely.value;
        }
        return null;        
    }

    /** @return null if there are zero or multiple selected nodes. */
    final FieldTreeNode getSingleSelection() {
        final List<FieldTreeNode> selection = this.getSelectedItems();          
        if( selection.size() != 1 )
            return null;
        else
            return selection.get(0);
    }
    
    /**
     * Keeps only field row nodes, so selected source or value nodes are ignored, and maps each row
     * to its parent object and key. The list is empty when no row is selected.
     */
    private List<Pair<ObjectValue,String>> getSelectedFieldPairs() {
        final List<FieldTreeNode> items = this.getSelectedItems();
        return CollectionUtil.filterByType( items, FieldRowNode.class )
                .stream()
                .map( sel -> new Pair<>( sel.parent, sel.key ) )
                .collect( Collectors.toList() );
            
    }
    
    /**
     * Expands every level after setting the input so that all fields are visible at once.
     */
    public void setInput( DocumentModel model ) {
        this.viewer.setInput( model );
        this.viewer.expandAll();
    }
    
    /**
     * Redraws the tree and restores the earlier first selected node, but only when the tree had a
     * selection before and has none after. A ClassCastException while reading that node is logged
     * and leaves nothing to restore.
     */
    public void refresh() {
        final boolean anyActionAlreadySelected = ! this.viewer.getStructuredSelection().isEmpty();
        FieldTreeNode previouslySelected = null;
        try {
             previouslySelected = (FieldTreeNode) ViewerSelectionUtil.firstSelected( this.viewer );
        } 
        catch( ClassCastException ex ) { Logger.error(ex); }

        this.viewer.refresh();
        this.viewer.expandAll();

        final boolean anyActionNowSelected = ! this.viewer.getStructuredSelection().isEmpty();
        // Restoring depends on the viewer finding an element equal to the old node in the
        // refreshed tree.
        if( !anyActionNowSelected && anyActionAlreadySelected && previouslySelected!=null )
            this.viewer.setSelection( new StructuredSelection( previouslySelected ) );
    }
    
    public void setActions( FieldActionListener actions ) {
        this.actions = actions;
    }

    public void addSelectionListener( Runnable onSelected ) {
        // Selection events are reduced to a plain callback with no event data.
        this.viewer.addSelectionChangedListener( o -> onSelected.run() );
    }
    
    public void setSourceModel( TriConsumer sourceModel ) {
        this.sourceModel = sourceModel;
    }
    
    /**
     * Stores the mode and forwards it to the content provider, relying on the provider type set in
     * the constructor.
     */
    public void setColorMode( ColorMode colorMode ) {
        this.colorMode = colorMode;
        ((FieldContentProvider) this.viewer.getContentProvider()).setColorMode( colorMode );
    }

    /**
     * Every selected element is cast to FieldTreeNode; any other element type would make the cast
     * throw ClassCastException.
     */
    private List<FieldTreeNode> getSelectedItems() {
        final List<FieldTreeNode> selection = new ArrayList<Object>( this.viewer.getStructuredSelection().toList() )
            .stream()
            .map( FieldTreeNode.class::cast )
            .collect( Collectors.toList() );
        return selection;
    }
    
    /**
     * Looks only at top-level items and selects the first one whose data is a SourceNode; if there
     * is none, the selection stays as it was.
     */
    public void selectFirstRow() {
        final var sourceNode = Arrays.asList( this.viewer.getTree().getItems() )
            .stream()
            .map( Widget::getData )
            .filter( SourceNode.class::isInstance )
            .map( SourceNode.class::cast )
            .findFirst();
        if( sourceNode.isPresent() )
            this.viewer.setSelection( new StructuredSelection( sourceNode.get() ) );
    }
    
    /** @return an icon for the kind of value, or <tt>NULL</tt>. */
    static Image iconFor( FieldValue value ) {
        // Primitives use the icon of their field type, while arrays and objects use the fixed
        // ARRAY and OBJECT icons.
        if( value instanceof PrimitiveValue )
            return TreeTypeIcons.getInstance().getImage( ((PrimitiveValue) value).fieldType() );
        if( value instanceof ArrayValue )
            return TreeTypeIcons.getInstance().getImage( FieldType.ARRAY );
        if( value instanceof ObjectValue )
            return TreeTypeIcons.getInstance().getImage( FieldType.OBJECT );
        return null;
    }
    
    /** @return Label of an object, if any. */
    static String labelOf( FieldValue value ) {
        // A relation shows as its type name plus its part count. For example, type T with 2 parts
        // gives "T + 2", and with no parts just "T". Any other kind of value gives an empty label.
        if( value instanceof PrimitiveValue )
            return ((PrimitiveValue) value).descriptor().label();
        if( value instanceof RelationValue ) {
            final Relation relation = ((RelationValue) value).relation();
            String text = relation.type().getName();
            final int partCount = relation.parts().size();
            if( partCount > 0 )
                text += " + " + partCount;
            return text;
        }
        if( value instanceof ObjectValue )
            return "";
        return "";
    }
    
    /**
     * Lists the relation type name followed by each part's target name, for example "T, A, B" for
     * two parts. Returns null, meaning no tooltip text, for relations without parts and for all
     * other values.
     */
    static String tooltipText( FieldValue value ) {
        if( value instanceof RelationValue ) {
            final Relation relation = ((RelationValue) value).relation();
            final List<RelationPart> parts = relation.parts();
            if( parts.isEmpty() )
                return null;
            final List<String> text = new ArrayList<>();
            text.add( relation.type().getName() );
            for( RelationPart part : parts )
                text.add( part.target().getName() );
            return String.join( ", ", text );
        }
        return null;
    }
    
    /**
     * Returns red when the predicate matches a relation's type or a primitive value. Otherwise
     * relations are blue, with a custom RGB shade on dark themes, and anything else gets null,
     * which leaves the default color.
     */
    static Color colorFor( FieldValue value, ColorPredicate colorPredicate ) {
        boolean match = false;
        if( value instanceof RelationValue )
             match = colorPredicate.matchesRelation( ((RelationValue) value).relation().type() );
        else if( value instanceof PrimitiveValue )
             match = colorPredicate.matchesPrimitive( value );
        if( match )
            return Display.getCurrent().getSystemColor( SWT.COLOR_RED );
        if( value instanceof RelationValue ) {
            return ThemeSettings.current.isDark() ?
                ColorFactory.getColor( 0, 114, 225 ) 
                    : Display.getCurrent().getSystemColor( SWT.COLOR_BLUE );
        }
        return null;
    }
    
    /**
     * Returns red only for a primitive that the matcher accepts, and null for every other value.
     */
    private static Color colorForMatch( FieldValue value, ColorMatcher colorMatcher ) {
        boolean match = false;
        if( value instanceof PrimitiveValue )
             match = colorMatcher.matches( value );
        if( match )
            return Display.getCurrent().getSystemColor( SWT.COLOR_RED );
        return null;
    }
    
    /** @return type name of a primitive value, 
     * or an empty string otherwise. */
    static String typeNameOf( FieldValue value ) {
        if( value instanceof PrimitiveValue )
            return ((PrimitiveValue) value).descriptor().typeName();
        return "";
    }
    
    /** @return child nodes for the value below the parent node. */
    static List<FieldTreeNode> childrenOf( 
            FieldTreeNode parent, FieldValue value )
    {
        // An object gets one FieldRowNode per key-value pair, or a single ObjectNode placeholder
        // when it has no pairs, so the empty object still shows a selectable row. A primitive or
        // an array gets one value node, a null value gets one EmptyNode, and any other value gets
        // no children.
        if( value instanceof ObjectValue ) {
            final var sel = (ObjectValue) value;
            if( sel.pairs().isEmpty() )
                return Collections.singletonList( new ObjectNode(parent,sel) );
            return sel.pairs().stream()
                .map( pair -> new FieldRowNode( parent, sel, pair.getKey(), pair.getValue() ) )
                .collect( Collectors.toList() ); 
        } else if( value instanceof PrimitiveValue ) {
            return Collections.singletonList( new FieldValueNode(parent,value) );
        } else if( value instanceof ArrayValue ) {
            return Collections.singletonList( new FieldValueNode(parent,value) );
        } else if( value == null ) {
            return Collections.singletonList( new EmptyNode(parent) );
        }
        return Collections.emptyList();
    }
}
