/*
 * Holds the sort part of the visual query builder as a vertical list of sort field widgets.
 * Widgets can be added, reordered by drag and drop, included or excluded, and written out as a
 * sort document. The items list mirrors the widget child order and keeps the empty drop panel
 * last. Changes funnel into refreshLayout, which saves state, relays out, updates the root include
 * toggle and notifies the Editable callbacks. dragSource, dropTarget, hoverItem and stack carry
 * the drag state that the paint listener draws and dropItem resets, and create prefers restoring a
 * saved container.
 */
package t3.eldanex.mongodb.querybuilder;

import java.util.ArrayList;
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
 * Drag-and-drop list of sort field widgets. The last entry of
 * {@code items} is always the empty placeholder panel.
 */
public final class SortContainer2 extends Composite implements Restorable, ComponentWidget
{
    /**
     * Supplies layout resets, value clears and the isValid check that gates the drop line.
     */
    private Editable callbacks;
    /**
     * Raw list in display order, with the drop panel from the constructor kept last because
     * inserts use index size - 1.
     */
    List items = new ArrayList();
    /**
     * Set by widgets during a drag and copied into dropTarget when a drop arrives.
     */
    DraggableItem dragSource;
    /**
     * Item the dragged widget will be placed above; the paint listener marks it with a line while
     * the drag is valid.
     */
    DraggableItem dropTarget;
    /**
     * Widget outlined with a dotted rectangle; reset to null after each drop.
     */
    private SortFieldWidget hoverItem;
    /**
     * Sources added by pushState and removed by popState, clearStack or a finished drop.
     */
    List stack = new ArrayList();

    /**
     * Toggle button set by updateRootState from the widgets' include flags.
     */
    private QueryToggleButton rootState;
    /**
     * Initialised from the include-by-default setting; changed only through setInclude.
     */
    private boolean include;

    private static final String typeName = "SortContainer";

    /**
     * Returns a restored container when Restorable.restore finds one; otherwise builds and
     * registers a new one so the view saves it.
     */
    public static SortContainer2 create(Composite parent, Editable callbacks, QueryToggleButton rootBtnInclude)
    {
        ArgumentMap args = new ArgumentMap(
            "parent", parent,
            "callbacks", callbacks,
            "rootBtnInclude", rootBtnInclude
        );

        SortContainer2 instance = (SortContainer2) Restorable.restore(SortContainer2.class, args);
        if (instance == null) {
            instance = new SortContainer2(parent, callbacks, rootBtnInclude);
            instance.registerState();
        }
        return instance;
    }

    private SortContainer2(Composite parent, Editable callbacks, QueryToggleButton rootBtnInclude)
    {
        super(parent, SWT.NONE);

        this.callbacks = callbacks;
        this.rootState = rootBtnInclude;
        include = AppSettings.getInstance().isIncludeByDefault();

        // Single column with a 5-pixel top margin and 5 pixels between rows.
        setLayout(GridLayoutBuilder.create().numColumns(1).equalWidth(false).extendedMargins(0, 0, 5, 0).spacing(0, 5).build());
        setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
        // The drop panel starts as the only item; every sort widget is later inserted above it.
        EmptyDropPanel panel = new EmptyDropPanel(this, this);
        panel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        items.add(panel);

        addPaintListener(new PaintListener()
        {
            @Override
            public void paintControl(PaintEvent e)
            {
                e.gc.setAntialias(SWT.ON);

                // The line is drawn only while the callbacks confirm a valid drag.
                if (dropTarget != null && callbacks.isValid())
                {
                    e.gc.setLineWidth(2);
                    e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
                    Rectangle r1 = dropTarget.getBounds();

                    // Corners are converted through display coordinates into this container's
                    // space; only the width comes from the bounds.
                    Point location1 = dropTarget.toDisplay(0, 0);
                    Point location2 = dropTarget.toDisplay(r1.width, 0);

                    Point p1 = SortContainer2.this.toControl(location1);
                    Point p2 = SortContainer2.this.toControl(location2);
                    p1.y -= 2;
                    p2.y -= 2;

                    e.gc.drawLine(p1.x, p1.y, p2.x, p2.y);
                }

                if (hoverItem != null)
                {
                    // The outline is widened 3 pixels left and 1 pixel up, clamped at 0: a widget
                    // at (1, 20) gives a top-left corner of (0, 19).
                    Rectangle r1 = hoverItem.getBounds();
                    Point location1 = hoverItem.toDisplay(0, 0);
                    Point location2 = hoverItem.toDisplay(r1.width, r1.height);
                    Point p1 = SortContainer2.this.toControl(location1);
                    p1.x = Math.max(0, p1.x - 3);
                    p1.y = Math.max(0, p1.y - 1);
                    Point p2 = SortContainer2.this.toControl(location2);

                    e.gc.setLineWidth(1);
                    e.gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
                    e.gc.setLineStyle(SWT.LINE_DOT);
                    e.gc.drawRectangle(p1.x, p1.y, p2.x - p1.x, p2.y - p1.y);
                }
            }
        });

        // Takes text drops for default, move or copy; SortDropListener hands a SortFieldWidget to
        // the consumer below.
        DropTarget target = new DropTarget(this, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
        target.setTransfer(new Transfer[]{TextTransfer.getInstance()});
        target.addDropListener(new SortDropListener(this, new Consumer<SortFieldWidget>()
        {
            @Override
            public void accept(SortFieldWidget item)
            {
                // The position comes from dragSource, copied into dropTarget before dropItem moves
                // the widget and clears both.
                dropTarget = dragSource;
                dropItem(item);
            }
        }));
    }

    /**
     * Builds the bare container with its drop panel, then readFields restores the saved widgets
     * above it.
     */
    SortContainer2(SortContainer state, ArgumentMap args)
    {
        this((Composite) args.get("parent"),
             (Editable) args.get("callbacks"),
             (QueryToggleButton) args.get("rootBtnInclude"));
        readFields(state);
    }

    /**
     * Adds an included, focused widget and refreshes the layout; the double-click listener calls
     * this with an empty name.
     */
    public void addField(final String value) { addField(value, true, true); }

    /**
     * The second argument sets the new widget's include flag, not a sort direction.
     */
    public void addField(final String value, boolean include, boolean focus) {
        insertField(value, include, focus, true);
    }

    /**
     * Adds an included sort field in the given direction, as read from a sort document.
     */
    public void addField(final String value, boolean ascending, boolean focus, boolean isRefresh) {
        // Remembers the size so a skipped insert can be detected.
        int count = items.size();
        // Inserts without refreshing, so the direction is set before the single refresh below.
        insertField(value, true, focus, false);
        // insertField adds nothing when the feature check fails, so the size check guards the
        // cast. After an insert, the new widget is at size - 2, just before the drop panel: 3
        // items grow to 4 and index 2 gets the direction.
        if (items.size() > count) {
            ((SortFieldWidget) items.get(items.size() - 2)).setAscending(ascending);
        }
        if (isRefresh) {
            refreshLayout();
        }
    }

    /**
     * Inserts a widget above the drop panel: [A, P] becomes [A, B, P], and B is moved above P so
     * the grid layout shows the same order.
     */
    public void insertField(final String value, boolean include, boolean focus, boolean isRefresh) {
        // Without the visual query builder feature, nothing is added and no refresh happens.
        if (!AppInfo.checkFeature(getShell(), EditionFeature.VISUAL_QUERY_BUILDER)) {
            return;
        }
        SortFieldWidget item = SortFieldWidget.create(this, this, include);
        // An empty value leaves the field blank; other values are escaped before being set.
        if (!value.isEmpty()) {
            item.setField( Escaper.INSTANCE.escape(value) );
        }
        items.add(items.size() - 1, item);
        item.moveAbove((Control) items.get(items.size() - 1));
        // Only the new widget is refreshed here.
        item.refreshItem();

        if (focus) {
            item.focusField();
        }

        // Left to the caller when several widgets are added in a row.
        if (isRefresh) {
            refreshLayout();
        }
    }

    /**
     * Takes the widget out of the list, then refreshLayout saves the new list and relays out.
     */
    public void removeItem(SortFieldWidget item) {
        items.remove(item);
        refreshLayout();
    }

    /**
     * Saves state, then calls layout(true, true) to relay out all descendants and recomputes the
     * root toggle. Finally it has the callbacks reset and clear their value.
     */
    public void refreshLayout() {
        updateState();
        layout(true, true);
        updateRootState();
        callbacks.reset();
        callbacks.clearValue();
    }

    /**
     * Puts the dragged widget directly above dropTarget: dropping A on C in [A, B, C, P] yields
     * [B, A, C, P] because the index is read after A is removed.
     */
    public void dropItem(SortFieldWidget item) {
        try {
            // Returning here still runs the finally block, so the drag state is reset in every
            // case.
            if (item == null || dropTarget == null) {
                return;
            }
            if (item == dropTarget) {
                return;
            }

            // Removing first keeps the list free of duplicates and shifts the target's index when
            // the widget came before it.
            items.remove(item);
            int index = items.indexOf(dropTarget);
            items.add(index, item);
            item.moveAbove(dropTarget);
            refreshLayout();
        } catch (Exception e) {
            // Failures such as an index of -1 for a target missing from the list are logged, not
            // rethrown.
            Logger.error(e);
        } finally {
            // Resets all drag fields and the stack, then repaints at once to erase the drop line
            // and the outline.
            dropTarget = null;
            dragSource = null;
            hoverItem = null;
            stack.clear();
            redraw();
            update();
        }
    }

    /**
     * True when the stack is empty or source is on top, which is popped. Otherwise the first
     * occurrence of source is removed, if present, and false is returned: [x, y] with popState(x)
     * leaves [y] and returns false.
     */
    boolean popState(Object source)
    {
        if (stack.isEmpty()) {
            return true;
        }
        if (stack.get(stack.size() - 1) == source) {
            stack.remove(stack.size() - 1);
            return true;
        }
        stack.remove(source);
        return false;
    }

    /**
     * Lets each item, the drop panel included, update its display.
     */
    public void refreshItems()
    {
        for (DraggableItem item : (List<DraggableItem>) items) {
            item.refreshItem();
        }
    }

    /**
     * True unless an item is both included and non-empty, so a container with only the drop panel
     * reports true.
     */
    public boolean isEmpty()
    {
        for (DraggableItem item : (List<DraggableItem>) items) {
            if (item.isIncluded() && !item.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Removes and disposes widgets from the front until only the drop panel remains; the cast
     * relies on the panel being last.
     */
    public void clear()
    {
        while (items.size() > 1) {
            SortFieldWidget item = (SortFieldWidget) items.remove(0);
            item.unregisterState();
            item.dispose();
        }
        updateState();
    }

    /**
     * Sets the flag on every item, the drop panel included, without a layout refresh.
     */
    public void setAllInclude(boolean include)
    {
        for (DraggableItem item : (List<DraggableItem>) items) {
            item.setIncluded(include);
        }
    }

    /**
     * Combines the widgets' include flags with ToggleState.and from a null start, skipping the
     * drop panel; with no widgets the button is left unchanged.
     */
    public void updateRootState()
    {
        ToggleState rootState = null;
        for (DraggableItem item : (List<DraggableItem>) items) {
            if (!(item instanceof EmptyDropPanel)) {
                rootState = ToggleState.and(rootState, item.isIncluded() ? ToggleState.TRUE : ToggleState.FALSE);
            }
        }

        if (rootState != null) {
            this.rootState.setState(rootState);
        }
    }

    public String toExpressionString()
    {
        StringBuilder sb = new StringBuilder();

        // Returns {} when nothing is included, never "{  }".
        if (isEmpty()) {
            return "{}";
        }

        sb.append("{ ");
        boolean isFirst = true;
        // isFirst changes only when an item is written, so commas fall only between output items:
        // "a: 1", an excluded item, and "b: -1" give { a: 1, b: -1 }.
        for (DraggableItem item : (List<DraggableItem>) items) {
            if (item.isEmpty()) {
                continue;
            }
            if (!item.isIncluded()) {
                continue;
            }
            if (isFirst) {
                isFirst = false;
            } else {
                sb.append(", ");
            }
            sb.append( item.toExpressionString() );
        }
        sb.append(" }");
        return sb.toString();
    }

    public Editable getCallbacks() { return callbacks; }

    /**
     * Widgets set these during a drag; dropItem clears them afterwards.
     */
    public void setDragSource(DraggableItem dragSource) { this.dragSource = dragSource; }
    public void setDropTarget(DraggableItem dropTarget) { this.dropTarget = dropTarget; }
    public DraggableItem getDropTarget() { return dropTarget; }
    /**
     * Paired with popState; cleared by clearStack and at the end of each drop.
     */
    public void pushState(Object source) { stack.add(source); }
    public void clearStack() { stack.clear(); }
    public void setHoverItem(SortFieldWidget hoverItem) { this.hoverItem = hoverItem; }
    /**
     * Returns the live list, so callers change this container's items directly.
     */
    public List getItems() { return items; }

    public boolean getInclude() { return include; }
    public void setInclude(boolean include) { this.include = include; }

    /**
     * Has the view holding the query builder save the builder's state, this container's included.
     */
    public void registerState() {
        QueryBuilderState.updateView(this);
    }

    /**
     * Same call as registerState, run after each change so the view saves the current state.
     */
    void updateState() {
        QueryBuilderState.updateView(this);
    }

    /**
     * Returns "sort", where ProjectionContainer2 returns "projection".
     */
    public static String getSubordinateStateKey() { return "sort"; }

    @SuppressWarnings("unchecked")
    public final SortContainer toState()
    {
        // Each call produces a new node filled from the current widgets.
        SortContainer state = new SortContainer();
        writeFields(state);
        return state;
    }

    @SuppressWarnings("unchecked")
    private void writeFields(SortContainer state)
    {
        // Stores the sort widgets under "fields" in display order, with the drop panel filtered
        // out; each widget serializes against the new node.
        state.put("fields",
            (List) ((List<Object>) items).stream()
                .filter(SortFieldWidget.class::isInstance)
                .map(SortFieldWidget.class::cast)
                .map(widget -> widget.serialize(state))
                .collect(Collectors.toList()));
    }

    @SuppressWarnings("unchecked")
    private void readFields(SortContainer state)
    {
        // Restored widgets get this container as both parent and container.
        ArgumentMap args = new ArgumentMap(
            "parent", this,
            "container", this);

        // Expects the list of maps writeFields stored under "fields"; each restored widget is
        // inserted before the drop panel, preserving the saved order.
        List<Map> serialized = (List<Map>) state.get("fields");
        serialized.forEach(map -> {
            SortFieldWidget item = (SortFieldWidget) Restorable.restore(SortFieldWidget.class, map, args);
            items.add(items.size() - 1, item);
        });

        // Restored widgets come after the panel in the child order, so the panel is moved below
        // the last one; with no fields nothing moves.
        if (items.size() > 1) {
            EmptyDropPanel placeholder = (EmptyDropPanel) items.get(items.size() - 1);
            placeholder.moveBelow((Control) items.get(items.size() - 2));
        }
        // Saves state and notifies the callbacks after all widgets are back.
        refreshLayout();
    }

    @Override
    public DocumentNode getSavedState() {
        // Builds a fresh snapshot through toState on every call.
        return toState();
    }
}
