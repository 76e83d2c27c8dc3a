/*
 * Holds the projection part of the visual query builder as a vertical list of field editors. Users
 * can add, reorder by drag and drop, and include or exclude these editors, and the list renders
 * into a projection document. The items list and the widget child order are kept in step, with the
 * empty placeholder panel last. Structural changes go through refreshLayout, which saves state,
 * relays out, updates the root include toggle and notifies the Editable callbacks. dragSource,
 * dropTarget, hoverItem and stack hold the drag state that the paint listener draws and dropItem
 * resets. create prefers restoring a saved container, and toState writes the editors back out.
 */
package t3.eldanex.mongodb.querybuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.EditionFeature;
import app.utils.ToggleState;
import app.utils.uuid.AppSettings;
import t3.utils.state.ArgumentMap;
import t3.utils.state.DocumentNode;
import t3.utils.state.Restorable;
import t3.utils.components.ComponentWidget;
import t3.eldanex.mongodb.gui.querybuilder.QueryBuilderState;
import t3.utils.jsoneditor.Escaper;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.QueryToggleButton;

/**
 * Drag-and-drop list of projection field editors. The last entry of
 * {@code items} is always the empty placeholder panel.
 */
public final class ProjectionContainer2 extends Composite implements Restorable, ComponentWidget
{
    /**
     * Receives layout resets and value clears, and its isValid result decides whether the drop
     * line is drawn.
     */
    private Editable callbacks;
    /**
     * Raw list in display order. New editors go in at size - 1 so the placeholder added in the
     * constructor stays last, which clear, writeFields and readFields rely on.
     */
    List items = new ArrayList();
    /**
     * Set from outside during a drag; on a drop its value is copied into dropTarget before
     * dropItem runs.
     */
    ContainerItem dragSource;
    /**
     * While non-null and the callbacks report a valid drag, the paint listener draws a line just
     * above this item, and dropItem inserts the dragged editor before it.
     */
    ContainerItem dropTarget;
    /**
     * Editor outlined with a dotted rectangle by the paint listener; reset to null after each
     * drop.
     */
    private ProjectionFieldEditor hoverItem;
    /**
     * Sources added by pushState and taken off by popState; emptied by clearStack and after each
     * drop.
     */
    List stack = new ArrayList();
    
    /**
     * Toggle button whose state updateRootState sets from the field editors' include flags.
     */
    private QueryToggleButton rootState;
    /**
     * Starts from the include-by-default setting and is changed only through setInclude.
     */
    private boolean include;
    
    private static final String typeName = "ProjectionContainer";

    /**
     * Uses the container Restorable.restore returns when there is one; otherwise builds a fresh
     * one and calls registerState so the view saves it. Both paths get the same three named
     * arguments.
     */
    public static ProjectionContainer2 create(Composite parent, Editable callbacks, QueryToggleButton rootBtnInclude)
    {
        ArgumentMap args = new ArgumentMap(
            "parent", parent,
            "callbacks", callbacks,
            "rootBtnInclude", rootBtnInclude
        );
        
        // Reuse a restored instance if one exists
        ProjectionContainer2 instance = (ProjectionContainer2) Restorable.restore(ProjectionContainer2.class, args);
        if (instance == null) {
            instance = new ProjectionContainer2(parent, callbacks, rootBtnInclude);
            instance.registerState();
        }
        return instance;
    }

    private ProjectionContainer2(Composite parent, Editable callbacks, QueryToggleButton rootBtnInclude)
    {
        super(parent, SWT.NONE);

        this.callbacks = callbacks;
        this.rootState = rootBtnInclude;
        include = AppSettings.getInstance().isIncludeByDefault();

        // One column, so each item spans the width, with 5 pixels of top margin and 5 pixels
        // between rows.
        setLayout(GridLayoutBuilder.create().numColumns(1).equalWidth(false).extendedMargins(0,0,5,0).spacing(0,5).build());
        setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
        // The placeholder is the first item and, until fields are added, the only one; later
        // inserts go above it.
        ProjectionEmptyPanel panel = new ProjectionEmptyPanel(this, this);
        panel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        items.add(panel);

        addPaintListener(new PaintListener()
        {
            @Override
            public void paintControl(PaintEvent e)
            {
                e.gc.setAntialias(SWT.ON);

                // if there is an item to drop into
                if (dropTarget != null && callbacks.isValid())
                {
                    // Draws a 2-pixel line along the drop target's top edge, raised 2 pixels so it
                    // sits in the 5-pixel gap between rows.
                    e.gc.setLineWidth(2);
                    e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
                    Rectangle r1 = dropTarget.getBounds();
            
                    // Maps the target's top-left and top-right corners into this container's
                    // coordinates by way of display coordinates; only the width is taken from the
                    // bounds.
                    Point location1 = dropTarget.toDisplay(0, 0);
                    Point location2 = dropTarget.toDisplay(r1.width, 0);
            
                    Point p1 = ProjectionContainer2.this.toControl(location1);
                    Point p2 = ProjectionContainer2.this.toControl(location2);
                    p1.y -= 2;
                    p2.y -= 2;
            
                    e.gc.drawLine(p1.x, p1.y, p2.x, p2.y);
                }
        
                // if there is a highlighted item
                if( hoverItem != null )
                {
                    // The outline covers the editor's whole area, widened 3 pixels left and 1
                    // pixel up but clamped at 0: an editor at (2, 10) gets a top-left corner of
                    // (0, 9).
                    Rectangle r1 = hoverItem.getBounds();
                    Point location1 = hoverItem.toDisplay(0, 0);
                    Point location2 = hoverItem.toDisplay(r1.width, r1.height);
                    Point p1 = ProjectionContainer2.this.toControl(location1);
                    p1.x = Math.max(0, p1.x - 3);
                    p1.y = Math.max(0, p1.y - 1);
                    Point p2 = ProjectionContainer2.this.toControl(location2);
            
                    e.gc.setLineWidth(1);
                    e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
                    e.gc.setLineStyle(SWT.LINE_DOT);
                    e.gc.drawRectangle(p1.x, p1.y, p2.x - p1.x, p2.y - p1.y);
                }
            }
        });

        // Accepts text drops as default, move or copy operations; the consumer given to
        // DocsViewPanel receives a ProjectionFieldEditor and moves it.
        DropTarget target = new DropTarget(this, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
        target.setTransfer(new Transfer[]{TextTransfer.getInstance()});
        target.addDropListener(new DocsViewPanel(this, new Consumer<ProjectionFieldEditor>() {
            @Override
            public void accept(ProjectionFieldEditor item) {
                // The drop position comes from dragSource, so dropItem places the editor above
                // whatever dragSource holds at that moment; dropItem then clears both fields.
                dropTarget = dragSource;
                dropItem(item);
            }
        }));
    }

    // =======================================================================
    // State restoration
    // =======================================================================
    ProjectionContainer2(ProjectionContainer state, ArgumentMap args) {
        // Builds the bare container with its placeholder first, then readFields adds the saved
        // editors above the placeholder.
        this((Composite) args.get("parent"),
             (Editable) args.get("callbacks"),
             (QueryToggleButton) args.get("rootBtnInclude"));
        readFields(state);
    }

    /**
     * Uses include mode, focuses the new editor and refreshes the layout; the double-click
     * listeners call this with an empty name.
     */
    public void addField(final String value) {
        addField(value, ProjectionMode.INCLUDE, true);
    }

    public void addField(final String value, ProjectionMode edit, boolean focus) {
        // Passes an empty list as operation data when the caller has none.
        addFieldWithValue(value, edit, Collections.emptyList(), focus);
    }
    
    public void addFieldWithValue(final String value, ProjectionMode edit, Object data, boolean focus) {
        // Always refreshes the layout; callers that need to batch several inserts call insertField
        // with isRefresh false.
        insertField(value, edit, data, focus, true);
    }

    /**
     * Inserts a new editor just above the placeholder. For example, items [A, P] become [A, B, P],
     * and B is moved above P in the widget order, which the grid layout follows.
     */
    public void insertField(final String name, ProjectionMode edit, Object data, boolean focus, boolean isRefresh) {
        // Without the visual query builder feature, the call returns without adding anything.
        if( !AppInfo.checkFeature(getShell(), EditionFeature.VISUAL_QUERY_BUILDER) ) {
            return;
        }
        ProjectionFieldEditor item = ProjectionFieldEditor.create(this, this);
        // An empty name leaves the field blank; any other name is escaped first.
        if( !name.isEmpty() ) {
            item.setField( Escaper.INSTANCE.escape(name) );
        }
        item.setOperation( edit, data );
        items.add(items.size() - 1, item);
        // After the insert, items.get(size - 1) is the placeholder, so the widget order matches
        // the list order.
        item.moveAbove((Control)items.get(items.size() - 1) );

        // Refreshes every item, not only the new one.
        refreshItems();

        if (focus) {
            item.focusField();
        }
        
        if( isRefresh ) {
            // Skipped when the caller will refresh the layout later.
            refreshLayout();
        }
    }

    /**
     * Takes the editor out of the list; refreshLayout then saves the shorter list and relays out.
     */
    public void removeItem(ProjectionFieldEditor item) {
        items.remove(item);
        refreshLayout();
    }
    
    /**
     * Saves the state, relays out this container and all its descendants, and recomputes the root
     * toggle. It then has the callbacks reset and clear their value; with QueryBuilderEditable,
     * these resize the builder's content and signal a projection change.
     */
    public void refreshLayout() {
        updateState();
        layout(true, true);
        updateRootState();
        callbacks.reset();
        callbacks.clearValue();
    }
    
    /**
     * Moves the dragged editor directly above dropTarget. Example: dropping A on C in [A, B, C, P]
     * removes A first, so C is at index 1 and the result is [B, A, C, P].
     */
    public void dropItem(ProjectionFieldEditor item) {
        try {
            // These early returns still run the finally block, so the drag state is reset and the
            // indicators repainted away.
            if( item == null ||  dropTarget == null ) {
                return;
            }
            if( item == dropTarget ) {
                return;
            }

            items.remove(item);
            // The index is read after the removal, so it points at the target's current slot.
            int index = items.indexOf(dropTarget);
            items.add(index, item);
            item.moveAbove(dropTarget);
            refreshLayout();
        } catch(Exception e) {
            // An exception, for example from add when dropTarget is not in the list and indexOf
            // gives -1, is logged instead of propagating.
            Logger.error(e);
        } finally {
            // Clears every drag field and the stack; redraw followed by update repaints at once,
            // removing the drop line and the hover outline.
            dropTarget = null;
            dragSource = null;
            hoverItem = null;
            stack.clear();
            redraw();
            update();
        }
    }

    /**
     * Returns true when the stack is empty or source is on top, popping it in the second case.
     * Otherwise it removes the first occurrence of source, if any, and returns false. Example:
     * with [a, b], popState(b) leaves [a] and returns true, while popState(a) leaves [b] and
     * returns false.
     */
    boolean popState(Object source) {
        if( stack.isEmpty() ) {
            return true;
        }
        if( stack.get(stack.size() - 1) == source ) {
            stack.remove( stack.size() - 1 );
            return true;
        }
        stack.remove( source );
        return false;
    }

    public void refreshItems() {
        for(ContainerItem item : (List<ContainerItem>) items ) {
            item.refreshItem();
        }
    }
    
    /**
     * True unless some item is both included and non-empty; with no fields it is true, which
     * toExpressionString turns into {}.
     */
    public boolean isEmpty() {
        for( ContainerItem item : (List<ContainerItem>) items ) {
            if( item.isIncluded() && !item.isEmpty() ) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Disposes field editors from the front while more than one item remains, leaving only the
     * placeholder; the cast relies on the placeholder being last.
     */
    public void clear() {
        while( items.size() > 1 ) {
            ProjectionFieldEditor item = (ProjectionFieldEditor) items.remove(0);
            item.unregisterState();
            item.dispose();
        }
        updateState();
    }

    /**
     * Applies the flag to every item, the placeholder included, without refreshing the layout or
     * the root toggle.
     */
    public void setAllInclude(boolean include) {
        for( ContainerItem item : (List<ContainerItem>) items ) {
            item.setIncluded(include);
        }
    }

    /**
     * Folds the field editors' include flags with ToggleState.and, starting from null and skipping
     * the placeholder; with no field editors the button keeps its current state.
     */
    public void updateRootState() {
        ToggleState rootState = null;
        for( ContainerItem item : (List<ContainerItem>) items ) {
            if( !(item instanceof ProjectionEmptyPanel) ) {
                rootState = ToggleState.and(rootState, item.isIncluded() ? ToggleState.TRUE : ToggleState.FALSE);
            }
        }

        if( rootState != null ) {
            this.rootState.setState(rootState);
        }
    }

    // -----------------------------------------------------------------------
    // toExpressionString + toState
    // -----------------------------------------------------------------------

    /**
     * Builds the projection document from the included, non-empty items.
     *
     * @return projection string
     */
    public String toExpressionString() {
        StringBuilder sb = new StringBuilder();
        
        // Checked first, so a projection with nothing to output is {} and never "{  }".
        if( isEmpty() ) {
            return "{}";
        }
        
        sb.append("{ ");
        boolean isFirst = true;
        // Skipped items never clear isFirst, so commas separate only written items. Example: items
        // yielding "a: 1", an excluded one, and "b: 0" give { a: 1, b: 0 }.
        for( ContainerItem item : (List<ContainerItem>) items ) {
            if( item.isEmpty() ) {
                continue;
            }
            if( !item.isIncluded() ) {
                continue;
            }
            if( isFirst ) {
                isFirst = false;
            } else {
                sb.append(", ");
            }
            sb.append( item.toExpressionString() );
        }
        sb.append(" }");
        return sb.toString();
    }

    public Editable getCallbacks() {
        return callbacks;
    }

    public boolean getInclude() {
        return include;
    }

    public void setInclude(boolean include) {
        this.include = include;
    }

    public void setDragSource(ContainerItem dragSource) {
        this.dragSource = dragSource;
    }

    /**
     * Items set this during a drag; the paint listener reads it to place the drop line.
     */
    public void setDropTarget(ContainerItem dropTarget) {
        this.dropTarget = dropTarget;
    }

    public ContainerItem getDropTarget() {
        return dropTarget;
    }

    public void pushState(Object source) {
        stack.add(source);
    }

    public void clearStack() {
        stack.clear();
    }

    public void setHoverItem(ProjectionFieldEditor hoverItem) {
        this.hoverItem = hoverItem;
    }

    /**
     * Returns the live list, so changes made by callers act on this container directly.
     */
    public List getItems() {
        return items;
    }
    
    // =======================================================================
    // State serialization
    // =======================================================================

    /**
     * Has the view holding the query builder save the builder's state, this container's included.
     */
    public void registerState() {
        QueryBuilderState.updateView(this);
    }

    /**
     * Same call as registerState, made after each change so the view saves the current state.
     */
    void updateState() {
        QueryBuilderState.updateView(this);
    }

    public static String getSubordinateStateKey() { return "projection"; }
    @SuppressWarnings("unchecked")
    public final ProjectionContainer toState()
    {
        // Builds a new snapshot from the current items on each call.
        ProjectionContainer state = new ProjectionContainer();
        writeFields(state);
        return state;
    }

    @SuppressWarnings("unchecked")
    private void writeFields(ProjectionContainer state)
    {
        // Stores under "fields" the serialized field editors in display order, with the
        // placeholder filtered out; each editor serializes against the new state node.
        state.put("fields",
            (List) ((List<Object>) items).stream()
                .filter(ProjectionFieldEditor.class::isInstance)
                .map(ProjectionFieldEditor.class::cast)
                .map(con -> con.serialize(state))
                .collect(Collectors.toList()));
    }

    @SuppressWarnings("unchecked")
    private void readFields(ProjectionContainer state)
    {
        // Restored editors get this container as both their parent and their container.
        ArgumentMap childArgs = new ArgumentMap(
            "parent", this,
            "container", this);

        // Expects a list of maps under "fields", as writeFields stores them; each restored editor
        // goes before the placeholder, so the saved order is kept.
        List<Map> serializedFields = (List<Map>) state.get("fields");
        serializedFields.forEach(map -> {
            ProjectionFieldEditor item = (ProjectionFieldEditor) Restorable.restore(ProjectionFieldEditor.class, map, childArgs);
            items.add(items.size() - 1, item);
        });

        // Restored widgets are created after the placeholder in the child order, so the
        // placeholder is moved below the last restored editor; with no fields it stands alone
        // already.
        if (items.size() > 1) {
            ProjectionEmptyPanel placeholder = (ProjectionEmptyPanel) items.get(items.size() - 1);
            placeholder.moveBelow((Control) items.get(items.size() - 2));
        }
        // Saves state, relays out and notifies the callbacks once all fields are back.
        refreshLayout();
    }

    @Override
    public DocumentNode getSavedState() {
        // Each call builds a fresh snapshot through toState.
        return toState();
    }
}
