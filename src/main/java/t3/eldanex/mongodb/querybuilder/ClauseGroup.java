/*
 * Builds and manages one nested group of query conditions in an SWT query builder, and turns the
 * group into MongoDB query text. Each group keeps an ordered `members` list of condition panels
 * and subgroups, and its constructor appends a footer panel to that list; insertions go in front
 * of it, so it stays last. A header holds the logical-operator combo plus either root controls
 * (Clear, Run, settings) or nested controls (move handle, delete, include toggle). Drop listeners
 * record `dropBefore`/`dropAfter`/`dropHighlight`, the body paint listener draws them, and
 * `moveHere` consumes and clears them. `getTypeName` serializes the tree recursively.
 * `saveState`/`restoreMembers` round-trip the tree through `Restorable` state maps. Inclusion
 * flows down through `setIncluded` and up through `updateInclusion`.
 */
package t3.eldanex.mongodb.querybuilder;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.DocumentDropListener;
import app.utils.EditionFeature;
import app.utils.Platform;
import app.utils.ToggleState;
import app.utils.document.DocumentNode;
import app.utils.gui.CheckMenuItem;
import app.utils.gui.ColorFactory;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.keys.KeyBindings;
import t3.utils.keys.KeyListenerFactory;
import t3.utils.keys.KeyStrokes;
import app.utils.uuid.AppSettings;
import t3.utils.state.ArgumentMap;
import t3.utils.state.Restorable;
import t3.utils.state.StateObject;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.QueryToggleButton;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import t3.eldanex.mongodb.gui.querybuilder.QueryBuilder;

/**
 * A group is the root when it has no parent group; several layout and serialization choices below
 * branch on that.
 */
public final class ClauseGroup extends DraggablePanel implements Restorable {
    private static final String CONTAINER_NAME = "GroupContainer";
    /**
     * Factory used for every group: it first asks `Restorable.restore` to rebuild a group from
     * saved state using the arguments below, and only when that yields null does it construct a
     * fresh group.
     */
    public static ClauseGroup create(
        Composite parent, ClauseGroup group, LogicalOperator glue, Editable callbacks, QueryToggleButton root)
    {
        // These keys must match the ones the state-restoring constructor reads back from the map
        // ("parent", "container", "callbacks", "rootBtnInclude").
        final ArgumentMap params = new ArgumentMap("parent", parent, "container", group, "glue",
                glue, "callbacks", callbacks, "rootBtnInclude", root);
        final ClauseGroup clauseGroup = (ClauseGroup) Restorable.restore(ClauseGroup.class, params);
        return clauseGroup != null ? clauseGroup : createGroup(parent, group, glue, callbacks, root);
    }

    /**
     * Fresh construction path; `registerState` is called after the constructor so the group takes
     * part in state saving from the start.
     */
    private static ClauseGroup createGroup(
        final Composite parent, final ClauseGroup group, final LogicalOperator glue, final Editable callbacks,
        final QueryToggleButton rootInclude)
    {
        final ClauseGroup clauseGroup =
            new ClauseGroup(parent, group, glue, callbacks, rootInclude);
        clauseGroup.registerState();
        return clauseGroup;
    }

    /**
     * Shared with member panels and listeners; each change to the group ends in
     * `clearValue`/`reset` calls on it.
     */
    Editable callbacks;
    private LogicalOperator glue;
    private Button runButton;
    /**
     * Ordered child panels in on-screen order; the footer added by `addFooter` is kept last
     * because `attachField` and `attachGroup` insert at `size() - 1`.
     */
    List<DraggablePanel> members;
    private LogicalGroupPanel footer;
    /**
     * Drag-and-drop state: set by the drop and drag listeners, drawn by the body paint listener,
     * consumed by `moveHere`, and reset to null in its `finally` block.
     */
    DraggablePanel dropHighlight;
    DraggablePanel dropBefore;
    DraggablePanel dropAfter;
    Composite body;
    final Composite header;
    private final Label headerLabel;
    private Composite arrayPanel;
    private Label arrayLabel;
    private Combo arrayCombo;
    private CharFilteredCombo arrayItems;
    Label moveHandle;
    private QueryToggleButton includeToggle;
    private QueryToggleButton rootInclude;
    /**
     * True only after the glue switched into an element-match operator; `getArrayName` returns ""
     * while it is false.
     */
    private boolean inArray;
    private String arrayField;
    Combo glueCombo;
    private ToolBar deleteBar;
    MenuItem fieldNamesItem;
    /**
     * Loaded from `AppSettings` in `setupSettingsMenu`, which runs only for the root group.
     */
    boolean fieldNamesEnabled;
    ToolBar settingsBar;
    /**
     * Stack of state objects pushed by `pushState` and removed by `popState`/`clearStates`.
     */
    List<Object> savedStates;
    /**
     * Set while `onUpdate` repopulates the array combo so the combo's modify listener does not
     * treat that as a user edit.
     */
    private boolean ignoreModify;
    /**
     * Cache refreshed by `refreshProposals` on each `getProposals` call.
     */
    private String[] proposals;

    private ClauseGroup(final Composite parent, final ClauseGroup group, final LogicalOperator glue,
                        final Editable cbs, final QueryToggleButton rootInclude)
    {
        // Nested groups get a border to frame them visually; the root is borderless.
        super(parent, group == null ? SWT.NONE : SWT.BORDER, group);
        this.members = new ArrayList<>();
        this.inArray = false;
        this.arrayField = "";
        this.savedStates = new ArrayList<>();
        this.proposals = new String[0];
        this.glue = glue;
        this.callbacks = cbs;
        this.rootInclude = rootInclude;
        this.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).extendedMargins(0, 0, 0, 0).spacing(5, 0).build());
        (this.header = new GroupHeader(this)).setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).build());
        // The header's column count differs between root and nested groups because each kind adds
        // a different set of header controls below.
        this.header.setLayout(GridLayoutBuilder.create().numColumns(this.isRoot() ? 5 : 6).equalWidth(false).margins(0, 0).spacing(5, -1).extendedMargins(0, 5, 0, 0).build());
        this.header.setBackground(this.header.getParent().getBackground());
        // 19 = copy | move | default drop operations
        final DropTarget headerDropTarget = new DropTarget(this.header, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
        (headerDropTarget).setTransfer(new Transfer[] { TextTransfer.getInstance() });
        // Dropping a panel on the header moves it to the front: the first member becomes the
        // insertion anchor. When the list is empty there is no anchor and nothing moves.
        headerDropTarget.addDropListener(new OptionsPage(this, (Consumer<DraggablePanel>) child -> {
            if (this.members.isEmpty()) {
                return;
            }
            else {
                this.dropBefore = this.members.get(0);
                this.moveHere(child);
                return;
            }
        }));
        // Only nested groups can be dragged; the header, its move handle and (below) the header
        // label become drag sources that drag this whole group.
        if (!this.isRoot()) {
            this.addDragSource(this.header);
            this.moveHandle = new Label(this.header, SWT.NONE);
            this.moveHandle.setBackground(this.header.getBackground());
            this.moveHandle.setImage(IconFactory.getImage(IconName.Move));
            this.moveHandle.setToolTipText("Drag this icon to move this query group");
            this.moveHandle.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).indent(3, -1).build());
            // The help tooltip mouse listener is attached on every platform except Linux.
            if (!Platform.isLinux()) {
                this.moveHandle.addMouseListener(new HelpTooltipListener(this));
            }
            this.addDragSource(this.moveHandle);
        }
        (this.glueCombo = (Combo)WidgetFactory.SELECT_COMBO.create(this.header)).setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).build());
        // Fills the combo with every `LogicalOperator` in enum order; `k` tracks the same index as
        // `i`, and the entry equal to the constructor's `glue` is selected.
        int k = 0;
        final LogicalOperator[] values;
        final int length = (values = LogicalOperator.values()).length;
        for (int i = 0; i < length; ++i) {
            final LogicalOperator op = values[i];
            this.glueCombo.add(op.toString());
            if (op == glue) {
                this.glueCombo.select(k);
            }
            ++k;
        }
        this.glueCombo.addSelectionListener(new GlueSelectionListener(this));
        this.bindState(this.glueCombo, "logicalOps");
        this.headerLabel = new Label(this.header, SWT.NONE);
        this.headerLabel.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).grab(true, false).build());
        // Root header: Clear, Run and a cog button whose popup menu is also attached to the header
        // itself.
        if (this.isRoot()) {
            final Button resetBtn = new Button(this.header, SWT.PUSH);
            resetBtn.setText("Clear");
            resetBtn.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).build());
            resetBtn.addSelectionListener(new ClearButtonListener(this, cbs));
            this.runButton = new Button(this.header, SWT.PUSH);
            this.runButton.setText("Run");
            this.runButton.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).indent(Platform.isMac() ? 0 : 5, 0).build());
            this.runButton.addSelectionListener(new RunButtonListener(this, cbs));
            (this.settingsBar = new ToolBar(this.header, SWT.FLAT | SWT.RIGHT)).setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).span(1, 1).grab(false, true).build());
            this.settingsBar.setBackground(this.header.getBackground());
            final ToolItem settings = new ToolItem(this.settingsBar, SWT.PUSH);
            settings.setImage(IconFactory.getImage(IconName.CogWheel));
            settings.setToolTipText("Settings");
            final Menu settingsMenu = new Menu(this.getShell(), SWT.POP_UP);
            // The menu belongs to the shell, not to this group, so it would outlive the group
            // unless disposed here.
            this.addDisposeListener(e -> settingsMenu.dispose());
            WidgetUtils.attachMenu(this.header, settingsMenu);
            this.setupSettingsMenu(settingsMenu);
            settings.addSelectionListener(new DropdownMenuListener(this, settingsMenu));
        }
        else {
            this.addDragSource(this.headerLabel);
            this.deleteBar = (ToolBar)WidgetFactory.TOOL_BAR.create(this.header);
            this.deleteBar.setBackground(this.header.getBackground());
            this.deleteBar.setLayoutData(GridDataBuilder.create().align(SWT.RIGHT, SWT.CENTER).indent(5, -1).grab(false, false).build());
            final ToolItem delete = new ToolItem(this.deleteBar, SWT.PUSH);
            delete.setImage(IconFactory.getImage(IconName.Delete));
            delete.addSelectionListener(new RefreshOnSelectListener(this));
            this.includeToggle = new QueryToggleButton(this.header);
            this.includeToggle.setLayoutData(GridDataBuilder.create().grab(false, false).align(SWT.CENTER, SWT.CENTER).indent(5, 0).build());
            this.includeToggle.setState(ToggleState.TRUE);
            this.includeToggle.setToolTipText("Include this group");
            this.includeToggle.addStateListener((Consumer<ToggleState>) state -> {
                // Any state other than FALSE counts as included; `setIncluded` pushes the value to
                // every member before `refreshState` recomputes inclusion upward.
                this.setIncluded(state != ToggleState.FALSE);
                this.refreshState();
                return;
            });
        }
        (this.body = new ConnectionNode(this)).setBackground(this.getBackground());
        this.body.addPaintListener(n -> this.paintConnectors(n.gc));
        this.addFooter();
        this.addDragSource(this.body);
        this.body.addPaintListener(n -> {
            n.gc.setAntialias(SWT.ON);
            // insertion line above the panel the dragged item will be dropped before
            if (WidgetUtils.isAlive(this.dropBefore) && callbacks.isValid()) {
                final Rectangle posLocal = this.dropBefore.getBounds();
                // Corners go through display coordinates and back into body coordinates, so the
                // line lands correctly wherever the anchor panel sits in the widget tree.
                final Point topLeft = this.dropBefore.toDisplay(0, 0);
                final Point topRight = this.dropBefore.toDisplay(posLocal.width, 0);
                final Point a = this.body.toControl(topLeft);
                final Point b = this.body.toControl(topRight);
                // The line sits 4 pixels above the anchor's top edge, in the gap between it and
                // the previous member.
                a.y -= 4;
                b.y -= 4;
                n.gc.setLineWidth(2);
                n.gc.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_BLUE));
                n.gc.drawLine(a.x, a.y, b.x, b.y);
            }
            // dashed frame around the highlighted panel
            if (WidgetUtils.isAlive(this.dropHighlight)) {
                final Rectangle posLocal = this.dropHighlight.getBounds();
                final Point topLeft = this.dropHighlight.toDisplay(0, 0);
                final Point bottomRight = this.dropHighlight.toDisplay(posLocal.width, posLocal.height);
                final Point a = this.body.toControl(topLeft);
                // The frame is widened by 3 pixels up and left, clamped at 0 so it stays inside
                // the body.
                a.x = Math.max(0, a.x - 3);
                a.y = Math.max(0, a.y - 3);
                final Point b = this.body.toControl(bottomRight);
                n.gc.setLineWidth(1);
                n.gc.setForeground(this.getDisplay().getSystemColor(SWT.COLOR_BLUE));
                n.gc.setLineStyle(SWT.LINE_DOT);
                n.gc.drawRectangle(a.x, a.y, b.x - a.x, b.y - a.y);
            }
            return;
        });
        final DropTarget bodyDropTarget = new DropTarget(this.body, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
        bodyDropTarget.setTransfer(new Transfer[] { TextTransfer.getInstance() });
        // For drops on the body, the panel the drop listener recorded as `dropAfter` becomes the
        // anchor, and `moveHere` inserts the dragged panel in front of it.
        bodyDropTarget.addDropListener(new PanelDropListener(this, (Consumer<DraggablePanel>) child -> {
            this.dropBefore = this.dropAfter;
            this.moveHere(child);
            return;
        }));
        // Applies the depth-based background colours once all widgets exist.
        this.refresh();
    }

    /**
     * Builds the root's settings menu; the check item starts from the saved auto-completion
     * preference.
     */
    private void setupSettingsMenu(final Menu settingsMenu) {
        final AppSettings settings = AppSettings.getInstance();
        this.fieldNamesEnabled = settings.isQueryBuilderAutoCompletion();
        (this.fieldNamesItem = new CheckMenuItem(settingsMenu, SWT.CHECK)).setText("Enable Field Name Proposals");
        this.fieldNamesItem.setSelection(this.fieldNamesEnabled);
        this.fieldNamesItem.addSelectionListener(new ProjectionToggleListener(this));
    }

    /**
     * Inside an element-match group with an array name, proposals come from the editable's
     * property map entry for that array name, for example `getProperties().get("items")`. A
     * missing entry gives an empty array. Without an array name, the editable's top-level field
     * names are used.
     */
    private void refreshProposals() {
        final String arrayName = this.getArrayName();
        if (!arrayName.isEmpty()) {
            final List fields = (List) this.callbacks.getProperties().get(arrayName);
            if (fields != null) {
                this.proposals = (String[]) fields.toArray(new String[0]);
            }
            else {
                this.proposals = new String[0];
            }
        }
        else {
            this.proposals = this.callbacks.getFieldNames();
        }
    }

    /**
     * Recomputed on every call, so proposals always follow the current array name.
     */
    public String[] getProposals() {
        this.refreshProposals();
        return this.proposals;
    }

    /**
     * State-restoring constructor reached through `Restorable.restore`: it builds the group with
     * AND, then `applyGlue` switches to the saved operator. That way `onGlueChanged` sees a real
     * transition and sets up array handling before members are restored.
     */
    ClauseGroup(final QueryState state, final ArgumentMap map) {
        this((Composite)map.get("parent"), (ClauseGroup)map.get("container"), LogicalOperator.AND, (Editable)map.get("callbacks"), (QueryToggleButton)map.get("rootBtnInclude"));
        this.applyGlue(state.getGlue());
        this.restoreSubordinates();
        this.restoreMembers(state);
    }

    /**
     * Order matters: the new glue must be stored before `updateArrayPanel` reads it, and the array
     * panel must exist before `onUpdate` refreshes its items.
     */
    private void applyGlue(final LogicalOperator newGlue) {
        final LogicalOperator oldGlue = this.glue;
        this.glue = newGlue;
        this.updateArrayPanel();
        this.onGlueChanged(oldGlue, newGlue);
        this.relayout();
        this.onUpdate();
    }

    /**
     * Acts only when the operator crosses between element-match and non-element-match kinds; for
     * example, AND to OR returns immediately.
     */
    private void onGlueChanged(final LogicalOperator from, final LogicalOperator to) {
        if (from.isElemMatch() == to.isElemMatch()) {
            return;
        }
        // Entering element match: a breadth-first walk marks conditions with an array-element
        // field option, and gives empty conditions a "<Array Element>" placeholder name. It
        // descends into nested non-element-match groups but stops at nested element-match groups,
        // which handle their own elements.
        if (!from.isElemMatch() && to.isElemMatch()) {
            this.inArray = true;
            final Deque<DraggablePanel> toUpdate = new ArrayDeque<>();
            toUpdate.addAll(this.members);
            while (!toUpdate.isEmpty()) {
                final DraggablePanel panel = toUpdate.removeFirst();
                if (panel instanceof CriterionPanel) {
                    final CriterionPanel criterionPanel = (CriterionPanel)panel;
                    if (criterionPanel.isEmpty()) {
                        criterionPanel.setFieldName("<Array Element>");
                    }
                    if (!criterionPanel.hasArrayElement()) {
                        criterionPanel.addArrayElement();
                    }
                }
                else {
                    if (!(panel instanceof ClauseGroup)) {
                        continue;
                    }
                    final ClauseGroup group = (ClauseGroup)panel;
                    if (group.isElemMatch()) {
                        continue;
                    }
                    toUpdate.addAll(group.members);
                }
            }
        }
        else if (from.isElemMatch() && !to.isElemMatch()) {
            this.inArray = false;
            final Deque<DraggablePanel> toUpdate = new ArrayDeque<>();
            toUpdate.add(this);
            while (!toUpdate.isEmpty()) {
                final DraggablePanel panel = toUpdate.removeFirst();
                if (panel instanceof CriterionPanel) {
                    final CriterionPanel criterionPanel = (CriterionPanel)panel;
                    if (criterionPanel.isArrayElementSelected()) {
                        criterionPanel.setFieldName("");
                    }
                    if (criterionPanel.hasArrayElement()) {
                        criterionPanel.removeArrayElement();
                    }
                }
                else {
                    if (!(panel instanceof ClauseGroup)) {
                        continue;
                    }
                    final ClauseGroup group = (ClauseGroup)panel;
                    if (group.isElemMatch()) {
                        continue;
                    }
                    toUpdate.addAll(group.members);
                }
            }
        }
    }

    /**
     * Walks up through parent groups, starting with this group itself, so a group that is itself
     * element-match returns true.
     */
    public boolean hasElemMatchAncestor() {
        for (ClauseGroup g = this; g != null; g = g.group) {
            if (g.isElemMatch()) {
                return true;
            }
        }
        return false;
    }

    private boolean isElemMatch() {
        return this.glue.isElemMatch();
    }

    /**
     * Precondition: the array panel must exist (glue is element-match); otherwise `arrayCombo` is
     * null.
     */
    public void setArrayName(final String field) {
        this.arrayCombo.setText(field);
    }

    /**
     * Creates the array-name panel when the glue is element-match and no live panel exists. It
     * disposes and forgets it when the glue is anything else.
     */
    private void updateArrayPanel() {
        if (this.glue.isElemMatch()) {
            if (WidgetUtils.isDisposed(this.arrayPanel)) {
                this.arrayPanel = new Composite(this.header, SWT.NONE);
                this.arrayPanel.setBackground(this.header.getBackground());
                this.arrayPanel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(5, 1).build());
                this.arrayPanel.setLayout(GridLayoutBuilder.create().numColumns(this.isRoot() ? 5 : 6).equalWidth(false).margins(0, 5).spacing(5, -1).extendedMargins(5, 5, 0, 0).build());
                (this.arrayLabel = new Label(this.arrayPanel, SWT.NONE)).setBackground(this.header.getBackground());
                this.arrayLabel.setText("Array:");
                this.arrayLabel.setLayoutData(GridDataBuilder.create().align(SWT.LEFT, SWT.CENTER).grab(false, false).build());
                (this.arrayCombo = (Combo)WidgetFactory.TEXT_COMBO.create(this.arrayPanel)).setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
                // Each real edit records the new array name, clears the editor value and refreshes
                // proposals. Members are told to update only when the text actually differs from
                // the stored name.
                this.ignoreModify = false;
                this.arrayCombo.addModifyListener(event -> {
                    if (this.ignoreModify) {
                        return;
                    }
                    else {
                        final boolean nameChanged = !Objects.equals(this.arrayCombo.getText(), this.arrayField);
                        this.arrayField = this.arrayCombo.getText();
                        this.callbacks.clearValue();
                        this.refreshProposals();
                        if (nameChanged) {
                            this.members.forEach(DraggablePanel::onUpdate);
                        }
                        return;
                    }
                });
                // Pressing Enter in the array combo starts editing through the callbacks.
                final KeyBindings binder = new KeyBindings();
                binder.on(KeyStrokes.enter()).perform(this.callbacks::beginEdit);
                this.arrayCombo.addKeyListener(KeyListenerFactory.create(binder));
                // The combo and its character filter are both filled from the editable's operator
                // list, and `onUpdate` refreshes them later.
                this.arrayCombo.setItems(this.callbacks.getOperators());
                this.arrayItems = new CharFilteredCombo(this.arrayCombo, this.callbacks.getOperators());
                final DropTarget arrayDropTarget = new DropTarget(this.arrayCombo, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_DEFAULT);
                arrayDropTarget.setTransfer(new Transfer[] { TextTransfer.getInstance() });
                // Dropping document nodes onto the combo uses the path of the first node as the
                // array name; an empty drop changes nothing.
                arrayDropTarget.addDropListener(new DocumentDropListener(this.arrayCombo, (Consumer<List>) list -> {
                    if (!list.isEmpty()) {
                        this.arrayCombo.setText(((DocumentNode) list.get(0)).getPath());
                    }
                    return;
                }));
                // Focus is requested asynchronously so it happens after the current event and
                // layout have finished.
                this.getDisplay().asyncExec(() -> this.arrayCombo.setFocus());
                this.arrayPanel.moveAbove(this.header);
                this.relayout();
            }
        }
        else if (this.arrayPanel != null) {
            this.arrayPanel.dispose();
            this.arrayPanel = null;
            this.arrayItems = null;
            this.arrayLabel = null;
            this.arrayCombo = null;
            this.inArray = false;
            this.relayout();
        }
    }

    /**
     * Moves a dragged panel in front of `dropBefore` in this group. It refuses null input, a
     * missing anchor, dropping a panel before itself, and dropping a group into itself or its own
     * subtree, which would make the tree cyclic.
     */
    public void moveHere(final DraggablePanel draggedItem) {
        try {
            if (draggedItem == null || this.dropBefore == null) {
                return;
            }
            if (draggedItem == this.dropBefore) {
                return;
            }
            if (draggedItem == this) {
                return;
            }
            if (draggedItem.isDescendantOf(this)) {
                return;
            }
            Label l = draggedItem.getLabel();
            if (l == null) {
                return;
            }
            // Cross-group move: the old guide label is disposed and the panel leaves the old
            // group's list. It is reparented into this body with a new label and appended here,
            // then the old group clears its highlight, recomputes inclusion and redraws.
            if (draggedItem.getGroup() != this) {
                l.dispose();
                final ClauseGroup newGroup = draggedItem.getGroup();
                newGroup.members.remove(draggedItem);
                final Label newLabel = new Label(this.body, SWT.NONE);
                newLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).hint(20, -1).build());
                newLabel.addPaintListener(f -> this.paintGuide(f.gc, newLabel, draggedItem));
                l = newLabel;
                draggedItem.setLabel(newLabel);
                draggedItem.setParent(this.body);
                draggedItem.group = this;
                this.members.add(draggedItem);
                draggedItem.refresh();
                this.refresh();
                newGroup.dropHighlight = null;
                newGroup.updateInclusion();
                newGroup.layout(true, true);
                newGroup.redrawAll();
            }
            // Removing before `indexOf` makes the index match the final list. Example: [C, A, B,
            // footer] dropping C before B removes C giving [A, B, footer]; B is at 1, so the
            // result is [A, C, B, footer].
            this.members.remove(draggedItem);
            final int ix = this.members.indexOf(this.dropBefore);
            this.members.add(ix, draggedItem);
            // Widget order must follow list order: the label goes right above the anchor's label
            // and the panel right after its label.
            l.moveAbove(this.dropBefore.getLabel());
            draggedItem.moveBelow(l);
            this.relayout();
        }
        catch (Exception e) {
            Logger.error(e);
        }
        finally {
            this.dropHighlight = null;
            final DraggablePanel dropBefore = null;
            this.dropAfter = null;
            this.dropBefore = dropBefore;
            this.redrawAll();
        }
    }

    public boolean isRoot() {
        return this.group == null;
    }

    public void redrawAll() {
        this.header.redraw();
        this.body.redraw();
    }

    // Members sharing a key cannot be merged into one document and need an explicit $and.
    private boolean hasDuplicateFields() {
        // Example: two included conditions titled "age" give true, while one excluded "age" plus
        // one included "age" gives false. Nested groups report their glue name as title, so two
        // nested OR groups also count as duplicates.
        final Set<String> fields = new HashSet<String>();
        for (final DraggablePanel child : this.members) {
            final String title = child.getTitle();
            if (title == null) {
                continue;
            }
            if (child.getEditMode() == ToggleState.FALSE) {
                continue;
            }
            if (fields.contains(title)) {
                return true;
            }
            fields.add(title);
        }
        return false;
    }

    /**
     * The root may be given an external include toggle; nested groups, which `addGroup` creates
     * with a null external toggle, use their own header toggle.
     */
    private QueryToggleButton activeToggle() {
        return (this.rootInclude != null) ? this.rootInclude : this.includeToggle;
    }

    /**
     * Copies field, field name and operator of `src` into a new condition placed right after
     * `src`.
     */
    public void duplicateCondition(final CriterionPanel src) {
        final Label label = new Label(this.body, SWT.NONE);
        label.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).hint(20, -1).build());
        final CriterionPanel panel = CriterionPanel.create(this.body, this);
        panel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        panel.setLabel(label);
        panel.setField(src.getValueField());
        panel.setFieldName(src.getFieldName());
        panel.setOperatorText(src.getOperatorName());
        final String[] proposals = this.callbacks.getFieldNames();
        for (final String proposal : proposals) {
            panel.addFieldName(proposal);
        }
        panel.syncValueEditor();
        int i;
        // Finds the slot after `src`. If `src` is not in the list, `i` ends at `size()` and is
        // clamped to `size() - 1`, which puts the copy just before the footer. Example: [A, src,
        // footer] gives i = 2 and the result [A, src, copy, footer].
        for (i = 0; i < this.members.size(); ++i) {
            if (this.members.get(i) == src) {
                ++i;
                break;
            }
        }
        if (i >= this.members.size()) {
            i = this.members.size() - 1;
        }
        this.members.add(i, panel);
        label.addPaintListener(e -> this.paintGuide(e.gc, label, panel));
        label.moveBelow(src);
        label.setBackground(this.getBackground());
        panel.moveBelow(label);
        // The value is reset asynchronously, after the copied operator and editor settings have
        // been applied.
        this.getDisplay().asyncExec(panel::resetValue);
        this.relayout();
    }

    public void addEmptyCondition() {
        this.addConditionFor(null);
    }

    /**
     * A null field creates a blank EQUALS condition.
     */
    protected void addConditionFor(final DocumentNode field) {
        this.addCondition(new ExpressionClause(field, ExpressionType.EQUALS), true);
        this.layout(true, true);
        this.updateInclusion();
        this.callbacks.clearValue();
        this.callbacks.reset();
    }

    public CriterionPanel addCondition(final ExpressionClause expr, final boolean resetValue) {
        return this.addCondition(expr, resetValue, true);
    }

    /**
     * Returns null when the visual query builder feature is unavailable, so callers must check the
     * result. With `resetValue`, a blank condition gets focus on its field and a prefilled one
     * gets its value reset. Passing `relayout` false lets callers batch several additions.
     */
    public CriterionPanel addCondition(final ExpressionClause expr, final boolean resetValue, final boolean relayout) {
        if (!AppInfo.checkFeature(this.getShell(), EditionFeature.VISUAL_QUERY_BUILDER)) {
            return null;
        }
        final Label label = new Label(this.body, SWT.NONE);
        final CriterionPanel panel = CriterionPanel.create(this.body, this, expr);
        final String[] proposals = this.getProposals();
        for (final String proposal : proposals) {
            panel.addFieldName(proposal);
        }
        this.attachField(label, panel);
        if (resetValue) {
            if (expr == null) {
                panel.focusField();
            }
            else {
                panel.resetValue();
            }
        }
        if (relayout) {
            this.relayout();
        }
        return panel;
    }

    /**
     * `syncValueEditor` runs first so the value editor matches the operator; search text and flags
     * are applied only when that editor is a `TextSearchWidget`.
     */
    public void addFieldCondition(final ExpressionClause expr, final String search, final boolean caseSensitive, final boolean regex) {
        final CriterionPanel panel = this.addCondition(expr, false, false);
        if (panel == null) {
            return;
        }
        panel.syncValueEditor();
        if (panel.valueEditor instanceof TextSearchWidget) {
            final TextSearchWidget textSearch = (TextSearchWidget)panel.valueEditor;
            textSearch.setSearchText(search);
            textSearch.setCaseSensitive(caseSensitive);
            textSearch.setRegex(regex);
        }
    }

    // The footer is always the last member; new members are inserted right before it.
    private void attachField(final Label label, final CriterionPanel panel) {
        // The label is the narrow guide column (20 pixels wide hint); the panel takes the
        // remaining width.
        label.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).hint(20, -1).build());
        panel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        panel.setLabel(label);
        this.members.add(this.members.size() - 1, panel);
        label.addPaintListener(e -> this.paintGuide(e.gc, label, panel));
        // Moving the label above the footer's label and the panel below its own label keeps widget
        // order in step with the `members` insertion at `size() - 1`.
        label.moveAbove(this.footer.getLabel());
        label.setBackground(this.getBackground());
        panel.moveBelow(label);
    }

    /**
     * Used after any structural change: layout, reset of the editor, then inclusion and state
     * refresh.
     */
    public void relayout() {
        this.layout(true, true);
        this.callbacks.reset();
        this.refreshState();
    }

    public void refreshState() {
        this.updateInclusion();
        this.callbacks.clearValue();
        this.stateChanged();
    }

    /**
     * Clears the stored name whenever the group is not in array mode, so a name typed under
     * element match does not leak into later calls.
     */
    public String getArrayName() {
        if (!this.inArray) {
            this.arrayField = "";
        }
        return this.arrayField;
    }

    /**
     * The footer and its guide label are created once in the constructor and become the last
     * member.
     */
    private void addFooter() {
        final Label label = new Label(this.body, SWT.NONE);
        label.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).hint(20, -1).build());
        (this.footer = new LogicalGroupPanel(this.body, this)).setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        this.footer.setLabel(label);
        this.members.add(this.footer);
        label.addPaintListener(e -> this.paintGuide(e.gc, label, this.footer));
    }

    /**
     * Draws the tree guide in a member's label: a vertical line, plus a horizontal tick at
     * mid-height to the right edge. For the last member the vertical line stops at mid-height + 1,
     * forming a corner. Example, width 20 and height 30: vertical at x = 10 from 0 to 16 when
     * last, tick from x = 10 to 20 at y = 15.
     */
    private void paintGuide(final GC gc, final Label label, final DraggablePanel panel) {
        if (panel == null) {
            return;
        }
        if (this.members.size() < 1) {
            return;
        }
        final boolean isLast = panel == this.members.get(this.members.size() - 1);
        final Rectangle b = label.getBounds();
        gc.setAntialias(SWT.ON);
        gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
        gc.setBackground(this.getBackground());
        gc.setLineWidth(2);
        gc.drawLine(b.width / 2, 0, b.width / 2, isLast ? (b.height / 2 + 1) : b.height);
        gc.drawLine(b.width / 2, b.height / 2, b.width, b.height / 2);
    }

    /**
     * Precondition: the panel must implement `Restorable`, or the cast throws. Its state is
     * unregistered before it leaves the list and its label and widget are disposed.
     */
    public void removeChild(final DraggablePanel panel) {
        ((Restorable) panel).unregisterState();
        this.members.remove(panel);
        panel.disposeLabel();
        panel.dispose();
    }

    /**
     * The new nested group gets a null external toggle, so it relies on its own include toggle.
     */
    public ClauseGroup addGroup(final LogicalOperator op) {
        if (!AppInfo.checkFeature(this.getShell(), EditionFeature.VISUAL_QUERY_BUILDER)) {
            return null;
        }
        final ClauseGroup clauseGroup = this.attachGroup(new Label(this.body, SWT.NONE), createGroup(this.body, this, op, this.callbacks, null));
        this.relayout();
        return clauseGroup;
    }

    private ClauseGroup attachGroup(final Label label, final ClauseGroup clauseGroup) {
        label.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).hint(20, -1).build());
        clauseGroup.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
        clauseGroup.setLabel(label);
        // Inserted before the footer, as in `attachField`.
        this.members.add(this.members.size() - 1, clauseGroup);
        label.addPaintListener(e -> this.paintGuide(e.gc, label, clauseGroup));
        label.moveAbove(this.footer.getLabel());
        // The label background is set only on Windows, or on Linux with a dark theme.
        if (Platform.isWindows() || Platform.isLinux() && ThemeSettings.INSTANCE.isDark()) {
            label.setBackground(this.getBackground());
        }
        clauseGroup.moveBelow(label);
        // Gives a group created with an element-match operator its array panel now that it sits in
        // the tree.
        clauseGroup.updateArrayPanel();
        this.layout(true, true);
        this.callbacks.clearValue();
        this.callbacks.reset();
        return clauseGroup;
    }

    /**
     * Bridges the guide lines of consecutive members across the gaps between their labels. The
     * first label gets a line from the body top down to y = 16. Each later pair gets a line from
     * the bottom of the previous label to the top of the next.
     */
    void paintConnectors(final GC gc) {
        DraggablePanel before = null;
        gc.setAntialias(SWT.ON);
        gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
        gc.setBackground(this.getBackground());
        gc.setLineWidth(2);
        for (final DraggablePanel after : this.members) {
            if (before == null) {
                before = after;
                final Label beforeLabel = before.getLabel();
                if (WidgetUtils.isDisposed(beforeLabel)) {
                    continue;
                }
                final Rectangle b = beforeLabel.getBounds();
                gc.drawLine(b.width / 2, 16, b.width / 2, 0);
            }
            else {
                final Label beforeLabel = before.getLabel();
                final Label afterLabel = after.getLabel();
                // A member without a label is skipped without becoming `before`, so the next line
                // starts at the last member that had one.
                if (beforeLabel == null || afterLabel == null) {
                    continue;
                }
                final Rectangle b2 = beforeLabel.getBounds();
                final Rectangle b3 = afterLabel.getBounds();
                gc.drawLine(b2.width / 2, b2.y + b2.height, b2.width / 2, b3.y);
                before = after;
            }
        }
    }

    /**
     * Every drag source attached here drags this whole group.
     */
    private void addDragSource(final Control source) {
        final DragSource dragSource = new DragSource(source, SWT.NONE);
        dragSource.setTransfer(new Transfer[] { TextTransfer.getInstance() });
        dragSource.addDragListener(new PanelDragSource(this, () -> this));
    }

    /**
     * Returns true and pops when the stack is empty or `state` is the same object as the top
     * entry. Otherwise it removes the first equal entry from deeper in the stack and returns
     * false. Example: [s1, s2] with s2 pops to [s1] and returns true; with s1 it leaves [s2] and
     * returns false.
     */
    boolean popState(final Object state) {
        if (this.savedStates.isEmpty()) {
            return true;
        }
        if (this.savedStates.get(this.savedStates.size() - 1) == state) {
            this.savedStates.remove(this.savedStates.size() - 1);
            return true;
        }
        this.savedStates.remove(state);
        return false;
    }

    /**
     * Removes members from the front until only the last one, the footer, remains, then resets the
     * operator to AND.
     */
    public void clear() {
        while (this.members.size() > 1) {
            this.removeChild(this.members.get(0));
        }
        this.applyGlue(LogicalOperator.AND);
        if (!WidgetUtils.isDisposed(this.glueCombo)) {
            this.glueCombo.select(0);
        }
    }

    /**
     * Unlike `applyGlue`, this neither relayouts nor calls `onUpdate`, but it moves the combo
     * selection to the entry whose text equals the new operator.
     */
    public void setGlue(final LogicalOperator glue) {
        final LogicalOperator oldGlue = this.glue;
        this.glue = glue;
        this.updateArrayPanel();
        this.onGlueChanged(oldGlue, this.glue);
        if (WidgetUtils.isDisposed(this.glueCombo)) {
            return;
        }
        final String[] items = this.glueCombo.getItems();
        for (int i = 0; i < items.length; ++i) {
            if (this.glue.toString().equals(items[i])) {
                this.glueCombo.select(i);
                break;
            }
        }
    }

    /**
     * Counts ancestors: 0 for the root, 1 for its direct child groups, and so on.
     */
    private int indentDepth() {
        int k = 0;
        for (ClauseGroup g = this.group; g != null; g = g.group) {
            ++k;
        }
        return k;
    }

    // Nested groups are shaded in four repeating steps, lighter on dark themes and darker otherwise.
    private int indentOffset() {
        // Example on a light theme: depth 1 gives ((0 % 4) + 1) * 10 = 10, depth 4 gives 40, and
        // depth 5 wraps back to 10. Dark themes negate the value.
        return ThemeSettings.INSTANCE.isDark() ? (-((this.indentDepth() - 1) % 4 + 1) * 10) : (((this.indentDepth() - 1) % 4 + 1) * 10);
    }

    /**
     * A positive offset darkens each channel, clamped at 0; a negative one lightens it, clamped at
     * 255. Example: white (255, 255, 255) at depth 2 on a light theme becomes (235, 235, 235);
     * dark (30, 30, 30) at depth 1 becomes (40, 40, 40).
     */
    private Color dimColor(final Color background) {
        final int offset = this.indentOffset();
        final int r = background.getRed() - offset;
        final int g = background.getGreen() - offset;
        final int b = background.getBlue() - offset;
        return (offset > 0) ? ColorFactory.getColor(Math.max(r, 0), Math.max(g, 0), Math.max(b, 0)) : ColorFactory.getColor(Math.min(r, 255), Math.min(g, 255), Math.min(b, 255));
    }

    @Override
    protected void refresh() {
        // With theming enabled the base colour comes from the theme; otherwise it is system white.
        final Color bgColor = ThemeSettings.INSTANCE.isEnabled() ? Theme.getColor("primary-background") : this.getDisplay().getSystemColor(SWT.COLOR_WHITE);
        if (this.isRoot()) {
            this.setBackground(bgColor);
            if (this.settingsBar != null) {
                this.settingsBar.setBackground(bgColor);
            }
        }
        else {
            this.setBackground(this.dimColor(bgColor));
        }
        this.header.setBackground(this.header.getParent().getBackground());
        if (this.moveHandle != null) {
            this.moveHandle.setBackground(this.header.getBackground());
        }
        if (this.deleteBar != null) {
            this.deleteBar.setBackground(this.header.getBackground());
        }
        if (!WidgetUtils.isDisposed(this.arrayPanel)) {
            this.arrayPanel.setBackground(this.getBackground());
        }
        if (!WidgetUtils.isDisposed(this.arrayLabel)) {
            this.arrayLabel.setBackground(this.getBackground());
        }
        if (!WidgetUtils.isDisposed(this.includeToggle)) {
            this.includeToggle.setBackground(this.getBackground());
        }
        this.headerLabel.setBackground(this.header.getBackground());
        this.body.setBackground(this.getBackground());
        // Recurses through `member.refresh()`, so nested groups recompute their own shaded colours
        // after this group changes.
        for (final DraggablePanel member : this.members) {
            member.setLabelBackground(this.getBackground());
            member.refresh();
        }
    }

    /**
     * Repopulates the array combo with the current operators, putting back the text that was there
     * before. `ignoreModify` keeps the listener from clearing the value, and is reset in `finally`
     * even if repopulating fails. The character filter is released and rebuilt over the new list.
     */
    @Override
    public void onUpdate() {
        if (!WidgetUtils.isDisposed(this.arrayCombo)) {
            this.ignoreModify = true;
            try {
                final String text = this.arrayCombo.getText();
                this.arrayCombo.setItems(this.callbacks.getOperators());
                this.arrayCombo.setText(text);
                if (this.arrayItems != null) {
                    this.arrayItems.release();
                    this.arrayItems = new CharFilteredCombo(this.arrayCombo, this.callbacks.getOperators());
                }
            }
            finally {
                this.ignoreModify = false;
            }
        }
        for (final DraggablePanel member : this.members) {
            member.onUpdate();
        }
    }

    public Boolean getFieldNamesEnabled() {
        return this.fieldNamesEnabled;
    }

    /**
     * Only a root group holding nothing but the footer is empty; a nested group never reports
     * itself empty here.
     */
    @Override
    public boolean isEmpty() {
        return this.isRoot() && this.members.size() <= 1;
    }

    @Override
    void onReset() {
        for (final DraggablePanel member : this.members) {
            member.onReset();
        }
    }

    /**
     * The root is its own ancestor group; other groups defer to the inherited lookup.
     */
    @Override
    ClauseGroup findAncestorGroup() {
        return this.isRoot() ? this : super.findAncestorGroup();
    }

    @Override
    public ToggleState getEditMode() {
        final QueryToggleButton toggle = this.activeToggle();
        return WidgetUtils.isDisposed(toggle) ? ToggleState.FALSE : toggle.getState();
    }

    /**
     * Sets this group's toggle when it exists and always cascades the value to every member,
     * including the footer.
     */
    @Override
    public void setIncluded(final boolean value) {
        final QueryToggleButton toggle = this.activeToggle();
        if (!WidgetUtils.isDisposed(toggle)) {
            toggle.setState(value ? ToggleState.TRUE : ToggleState.FALSE);
            this.updateEnabled();
        }
        for (final DraggablePanel member : this.members) {
            member.setIncluded(value);
        }
    }

    /**
     * Combines the edit modes of all members except the footer with `ToggleState.and`, starting
     * from null. The toggle is updated only when at least one real member contributed. The call
     * then repeats on the parent group, so a change bubbles up to the root.
     */
    public void updateInclusion() {
        ToggleState include = null;
        for (final DraggablePanel member : this.members) {
            if (!(member instanceof LogicalGroupPanel)) {
                include = ToggleState.and(member.getEditMode(), include);
            }
        }
        final QueryToggleButton toggle = this.activeToggle();
        if (include != null && !WidgetUtils.isDisposed(toggle)) {
            toggle.setState(include);
            this.updateEnabled();
        }
        if (!WidgetUtils.isDisposed(this.group)) {
            this.group.updateInclusion();
        }
    }

    /**
     * The operator and array combos are disabled while the group is excluded (FALSE).
     */
    private void updateEnabled() {
        final boolean enabled = this.getEditMode() != ToggleState.FALSE;
        if (!WidgetUtils.isDisposed(this.arrayCombo)) {
            this.arrayCombo.setEnabled(enabled);
        }
        if (!WidgetUtils.isDisposed(this.glueCombo)) {
            this.glueCombo.setEnabled(enabled);
        }
    }

    /**
     * Produces query text recursively. An empty root and an excluded root give "{}", while an
     * excluded nested group gives "" and is also skipped by its parent. Members that are empty or
     * excluded are left out.
     */
    @Override
    public String getTypeName() {
        if (this.isDisposed()) {
            return "";
        }
        if (this.isEmpty()) {
            return "{}";
        }
        if (this.getEditMode() == ToggleState.FALSE) {
            return this.isRoot() ? "{}" : "";
        }
        final StringBuilder buffer = new StringBuilder();
        if (this.isRoot()) {
            buffer.append("{ ");
        }
        // the last member is the footer and is never part of the query
        if (this.glue == LogicalOperator.AND) {
            boolean first = true;
            // A root AND without duplicate titles merges member texts into one document, like "{
            // a: 1, b: 2 }". Nested AND groups and duplicates use an explicit "$and: [ { a: 1 }, {
            // a: 2 } ]".
            if (!this.isRoot() || this.hasDuplicateFields()) {
                buffer.append("$and: [ ");
                for (int i = 0; i < this.members.size() - 1; ++i) {
                    if (!this.members.get(i).isEmpty() && this.members.get(i).getEditMode() != ToggleState.FALSE) {
                        if (!first) {
                            buffer.append(", ");
                        }
                        buffer.append("{ ");
                        buffer.append(this.members.get(i).getTypeName());
                        buffer.append(" }");
                        first = false;
                    }
                }
                buffer.append(" ]");
            }
            else {
                for (int i = 0; i < this.members.size() - 1; ++i) {
                    if (!this.members.get(i).isEmpty() && this.members.get(i).getEditMode() != ToggleState.FALSE) {
                        if (!first) {
                            buffer.append(", ");
                        }
                        buffer.append(this.members.get(i).getTypeName());
                        first = false;
                    }
                }
            }
        }
        else if (this.glue == LogicalOperator.OR) {
            boolean first = true;
            buffer.append("$or: [ ");
            for (int i = 0; i < this.members.size() - 1; ++i) {
                if (!this.members.get(i).isEmpty() && this.members.get(i).getEditMode() != ToggleState.FALSE) {
                    if (!first) {
                        buffer.append(", ");
                    }
                    buffer.append("{ ");
                    buffer.append(this.members.get(i).getTypeName());
                    buffer.append(" }");
                    first = false;
                }
            }
            buffer.append(" ]");
        }
        else if (this.glue == LogicalOperator.NOR) {
            boolean first = true;
            buffer.append("$nor: [ ");
            for (int i = 0; i < this.members.size() - 1; ++i) {
                if (!this.members.get(i).isEmpty() && this.members.get(i).getEditMode() != ToggleState.FALSE) {
                    if (!first) {
                        buffer.append(", ");
                    }
                    buffer.append("{ ");
                    buffer.append(this.members.get(i).getTypeName());
                    buffer.append(" }");
                    first = false;
                }
            }
            buffer.append(" ]");
        }
        else if (this.glue == LogicalOperator.ELEM_MATCH) {
            boolean first = true;
            // Element-match forms read the array name straight from `arrayCombo`, so the array
            // panel must exist whenever the glue is one of these operators.
            buffer.append(QueryBuilder.prettyPrint(this.arrayCombo.getText()));
            buffer.append(": { $elemMatch: {");
            for (int i = 0; i < this.members.size() - 1; ++i) {
                if (!this.members.get(i).isEmpty() && this.members.get(i).getEditMode() != ToggleState.FALSE) {
                    if (!first) {
                        buffer.append(", ");
                    }
                    buffer.append(this.members.get(i).getTypeName());
                    first = false;
                }
            }
            buffer.append(" } }");
        }
        else if (this.glue == LogicalOperator.NOT_ELEM_MATCH) {
            boolean first = true;
            buffer.append(QueryBuilder.prettyPrint(this.arrayCombo.getText()));
            buffer.append(": { $not: { $elemMatch: {");
            for (int i = 0; i < this.members.size() - 1; ++i) {
                if (!this.members.get(i).isEmpty() && this.members.get(i).getEditMode() != ToggleState.FALSE) {
                    if (!first) {
                        buffer.append(", ");
                    }
                    buffer.append(this.members.get(i).getTypeName());
                    first = false;
                }
            }
            buffer.append(" } } }");
        }
        if (this.isRoot()) {
            buffer.append(" }");
        }
        return buffer.toString();
    }

    /**
     * The operator's internal name serves as the title, which a parent's `hasDuplicateFields`
     * compares.
     */
    @Override
    public String getTitle() {
        return (this.glue != null) ? this.glue.getInternalName() : null;
    }

    public Editable getCallbacks() {
        return this.callbacks;
    }

    public void setDropAfter(final DraggablePanel panel) {
        this.dropAfter = panel;
    }

    public DraggablePanel getDropBefore() {
        return this.dropBefore;
    }

    public void setDropBefore(final DraggablePanel panel) {
        this.dropBefore = panel;
    }

    /**
     * Pairs with `popState`, which expects the most recently pushed object on top.
     */
    public void pushState(final Object state) {
        this.savedStates.add(state);
    }

    public void clearStates() {
        this.savedStates.clear();
    }

    public void setDropHighlight(final DraggablePanel panel) {
        this.dropHighlight = panel;
    }

    /**
     * Root only, since `runButton` is created only for the root. Run stays disabled while any
     * member still reports `canDrop`.
     */
    public void updateAddButton() {
        this.runButton.setEnabled(!this.canDrop());
    }

    /**
     * Recurses through nested groups via their own `canDrop`, returning true at the first member
     * that reports it.
     */
    @Override
    protected boolean canDrop() {
        for (final DraggablePanel m : this.members) {
            if (m.canDrop()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live list, footer included, so changes made through it affect this group
     * directly.
     */
    public List getMembers() {
        return this.members;
    }

    public static String getSubordinateStateKey() {
        return "query";
    }

    /**
     * Saves the operator, then the member tree, then the state inherited from the base class.
     */
    public final QueryState saveState() {
        final QueryState state = new QueryState();
        this.saveGlue(state);
        this.saveMembers(state);
        this.saveBaseState(state);
        return state;
    }

    private void saveGlue(final QueryState state) {
        state.put("glue", this.glue.getInternalName());
    }

    /**
     * Conditions contribute their snapshot options and nested groups their full saved state,
     * recursively. Any other member type, such as the footer, is skipped, so restoring never
     * duplicates it.
     */
    private void saveMembers(final QueryState state) {
        final List<Map> list = new ArrayList<>();
        for (final DraggablePanel member : this.members) {
            final Map map;
            if (member instanceof CriterionPanel) {
                map = ((CriterionPanel) member).snapshot().getOptions();
            }
            else {
                if (!(member instanceof ClauseGroup)) {
                    continue;
                }
                map = ((ClauseGroup) member).saveState().getOptions();
            }
            list.add(map);
        }
        state.put("members", list);
    }

    /**
     * Restored members are created inside this body with this group as container and no external
     * toggle. The AND passed here is only a starting value, since a restored group applies its
     * saved operator in its own constructor. Attaching through `attachField`/`attachGroup` inserts
     * each one before the footer, reproducing the saved order.
     */
    private void restoreMembers(final QueryState state) {
        final ArgumentMap args = new ArgumentMap("parent", this.body, "container", this, "glue", LogicalOperator.AND,
                "callbacks", this.callbacks, "rootBtnInclude", null);
        ((List) state.get("members")).forEach((Consumer<Map>) map -> {
            final Label label = new Label(this.body, SWT.NONE);
            final Restorable member = Restorable.restore(Restorable.class, map, args);
            if (member instanceof CriterionPanel) {
                this.attachField(label, (CriterionPanel) member);
            }
            else if (member instanceof ClauseGroup) {
                this.attachGroup(label, (ClauseGroup) member);
            }
        });
        this.relayout();
    }

    /**
     * Current state is rebuilt on every call rather than cached.
     */
    @Override
    public StateObject getSavedState() {
        return this.saveState();
    }
}
