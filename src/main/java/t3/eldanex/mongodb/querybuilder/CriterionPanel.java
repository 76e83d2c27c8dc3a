/*
 * Builds and runs one row of a MongoDB query builder: a field-name combo, an operator combo, a
 * toolbar and a value editor that is replaced whenever the operator changes. The static
 * parseCriterion turns one field/value pair of a filter document into an ExpressionClause, and the
 * constructors or setCriterion load such a clause into the widgets. Operator changes flow through
 * syncValueEditor into setOperator, which disposes the old editor, builds the one matching the
 * operator and lays it out beside the include checkbox. getTypeName reads the operator field and
 * the current editor back into shell-style filter text. The include checkbox drives enabling and
 * dropping, and the updatingItems flag keeps programmatic combo refills from clearing the value.
 */
package t3.eldanex.mongodb.querybuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.bson.BsonRegularExpression;
import org.bson.Document;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AbstractStateSource;
import app.utils.Platform;
import app.utils.RegexFlags;
import app.utils.TextUtils;
import app.utils.ToggleState;
import t3.utils.docsview.editors.DialogFactory;
import app.utils.document.ArrayField;
import app.utils.document.Database;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.json.JsonFormatter;
import t3.utils.json.shell.format.ShellFormatter;
import t3.utils.json.shell.options.ShellOptions;
import t3.utils.actions.ActionIdBinder;
import t3.utils.keys.KeyBindings;
import t3.utils.keys.KeyListenerFactory;
import t3.utils.state.ArgumentMap;
import t3.utils.state.StateNode;
import t3.utils.state.StateSource;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;
import t3.utils.jsoneditor.Escaper;
import t3.eldanex.mongodb.gui.querybuilder.QueryBuilder;

/**
 * Each instance lives inside a ClauseGroup reached as group, whose proposals, callbacks and
 * element-match status shape the field combo and every value editor built here.
 */
public final class CriterionPanel extends DraggablePanel implements StateSource {
    private CharFilteredCombo fieldCompletion;
    protected Combo fieldCombo;
    private Combo operatorCombo;
    /**
     * Formatter whose getFormatter() output renders editor values in formatValue for the
     * getTypeName preview.
     */
    private AbstractStateSource serializer;
    Label moveIcon;
    /**
     * Current value editor; setOperator and setCriterion dispose and replace it, so a reference
     * taken before an operator switch points to a disposed editor afterwards.
     */
    protected ValueEditor valueEditor;
    Composite valueComposite;
    private Button dragHandle;
    /**
     * Operator the current editor was built for. This field, not the combo text, is what
     * getTypeName, getOperatorName and updateEnabledState read, and setOperator(null, ...) can
     * leave it null.
     */
    protected ExpressionType operator;
    /**
     * True while onUpdate refills the field combo, so the modify listener skips clearing the value
     * for those programmatic text changes.
     */
    private boolean updatingItems;
    private ToolBar toolBar;
    private static final String TYPE_NAME = "FieldRule";
    /**
     * Sentinel entry kept at index 0 of the field combo when the group has an element-match
     * ancestor; when it is selected, getTypeName drops the field name and outer braces.
     */
    static final String ARRAY_ELEMENT = "<Array Element>";

    /**
     * Creates a row for a new, empty criterion: an empty-named STRING node that the next overload
     * wraps as an EQUALS clause.
     */
    public static CriterionPanel create(Composite parent, final ClauseGroup categoryPanel) {
        return create(parent, categoryPanel, new DocumentNode("", FieldType.STRING));
    }

    /**
     * registerState runs after the constructor has built every widget; calling the constructor
     * directly skips this registration.
     */
    public static CriterionPanel create(Composite parent, final ClauseGroup categoryPanel, final DocumentNode value) {
        final CriterionPanel row = new CriterionPanel(parent, categoryPanel, value);
        row.registerState();
        return row;
    }

    /**
     * Same as above for an already parsed clause, whose operator preselects the operator combo and
     * whose nodes seed the value editor.
     */
    public static CriterionPanel create(Composite parent, final ClauseGroup categoryPanel, final ExpressionClause rule) {
        final CriterionPanel row = new CriterionPanel(parent, categoryPanel, rule);
        row.registerState();
        return row;
    }

    @Override
    void onReset() {
        if (valueEditor != null) {
            valueEditor.resetEditor();
        }
    }

    @Override
    public ToggleState getEditMode() {
        return dragHandle.getSelection() ? ToggleState.TRUE : ToggleState.FALSE;
    }

    /**
     * Maps one filter entry, such as field "age" with value {$gt: 1, $lt: 10}, to an
     * ExpressionClause. Operator documents are matched by key in a fixed priority order and the
     * first key found wins. A document no branch accepts becomes a CUSTOM clause holding its
     * shell-formatted text.
     */
    public static ExpressionClause parseCriterion(String fieldNode, Object jsonValue) {
        if (jsonValue instanceof Document) {
            final Document operatorAndArgNode = (Document)jsonValue;
            String[] strings = operatorAndArgNode.keySet().toArray(new String[0]);
            // An empty operator document {} gives an EQUALS clause on an UNKNOWN node with no
            // value.
            if (strings.length == 0) {
                final DocumentNode fr = new DocumentNode(fieldNode, FieldType.UNKNOWN);
                return new ExpressionClause(fr, ExpressionType.EQUALS);
            }
            // $eq is tested first, so {$eq: 5, $gt: 3} yields EQUALS 5 and the $gt key is ignored.
            if (operatorAndArgNode.containsKey("$eq")) {
                final DocumentNode fr2 = toFieldValue(fieldNode, operatorAndArgNode.get("$eq"));
                return new ExpressionClause(fr2, ExpressionType.EQUALS);
            }
            if (operatorAndArgNode.containsKey("$ne")) {
                final Object o = operatorAndArgNode.get("$ne");
                // {$ne: null} is read as IS_NOT_NULL rather than NOT_EQUAL with a null value.
                if (o == null) {
                    DocumentNode fv = toFieldValue(fieldNode, null);
                    return new ExpressionClause(fv, ExpressionType.IS_NOT_NULL);
                }
                final DocumentNode fr3 = toFieldValue(fieldNode, o);
                return new ExpressionClause(fr3, ExpressionType.NOT_EQUAL);
            }
            else if (operatorAndArgNode.containsKey("$gt")) {
                if (operatorAndArgNode.containsKey("$lt")) {
                    final DocumentNode fr4 = toFieldValue(fieldNode, operatorAndArgNode.get("$gt"));
                    final DocumentNode fr5 = toFieldValue(fieldNode, operatorAndArgNode.get("$lt"));
                    return new ExpressionClause(fr4, fr5, ExpressionType.LTLT);
                }
                if (operatorAndArgNode.containsKey("$lte")) {
                    final DocumentNode fr4 = toFieldValue(fieldNode, operatorAndArgNode.get("$gt"));
                    final DocumentNode fr5 = toFieldValue(fieldNode, operatorAndArgNode.get("$lte"));
                    return new ExpressionClause(fr4, fr5, ExpressionType.LTLE);
                }
                final DocumentNode fr3 = toFieldValue(fieldNode, operatorAndArgNode.get("$gt"));
                return new ExpressionClause(fr3, ExpressionType.GT);
            }
            else if (operatorAndArgNode.containsKey("$lt")) {
                if (operatorAndArgNode.containsKey("$gt")) {
                    final DocumentNode fr4 = toFieldValue(fieldNode, operatorAndArgNode.get("$gt"));
                    final DocumentNode fr5 = toFieldValue(fieldNode, operatorAndArgNode.get("$lt"));
                    return new ExpressionClause(fr4, fr5, ExpressionType.LTLT);
                }
                if (operatorAndArgNode.containsKey("$gte")) {
                    final DocumentNode fr4 = toFieldValue(fieldNode, operatorAndArgNode.get("$gte"));
                    final DocumentNode fr5 = toFieldValue(fieldNode, operatorAndArgNode.get("$lt"));
                    return new ExpressionClause(fr4, fr5, ExpressionType.LELT);
                }
                final DocumentNode fr3 = toFieldValue(fieldNode, operatorAndArgNode.get("$lt"));
                return new ExpressionClause(fr3, ExpressionType.LT);
            }
            else if (operatorAndArgNode.containsKey("$lte")) {
                if (operatorAndArgNode.containsKey("$gt")) {
                    final DocumentNode fr4 = toFieldValue(fieldNode, operatorAndArgNode.get("$gt"));
                    final DocumentNode fr5 = toFieldValue(fieldNode, operatorAndArgNode.get("$lte"));
                    return new ExpressionClause(fr4, fr5, ExpressionType.LTLT);
                }
                if (operatorAndArgNode.containsKey("$gte")) {
                    final DocumentNode fr4 = toFieldValue(fieldNode, operatorAndArgNode.get("$gte"));
                    final DocumentNode fr5 = toFieldValue(fieldNode, operatorAndArgNode.get("$lte"));
                    return new ExpressionClause(fr4, fr5, ExpressionType.LELE);
                }
                final DocumentNode fr3 = toFieldValue(fieldNode, operatorAndArgNode.get("$lte"));
                return new ExpressionClause(fr3, ExpressionType.LTE);
            }
            else if (operatorAndArgNode.containsKey("$gte")) {
                if (operatorAndArgNode.containsKey("$lt")) {
                    final DocumentNode fr4 = toFieldValue(fieldNode, operatorAndArgNode.get("$gte"));
                    final DocumentNode fr5 = toFieldValue(fieldNode, operatorAndArgNode.get("$lt"));
                    return new ExpressionClause(fr4, fr5, ExpressionType.LELT);
                }
                if (operatorAndArgNode.containsKey("$lte")) {
                    final DocumentNode fr4 = toFieldValue(fieldNode, operatorAndArgNode.get("$gte"));
                    final DocumentNode fr5 = toFieldValue(fieldNode, operatorAndArgNode.get("$lte"));
                    return new ExpressionClause(fr4, fr5, ExpressionType.LELE);
                }
                final DocumentNode fr3 = toFieldValue(fieldNode, operatorAndArgNode.get("$gte"));
                return new ExpressionClause(fr3, ExpressionType.GTE);
            }
            else if (operatorAndArgNode.containsKey("$in")) {
                final DocumentNode fr2 = toFieldValue(fieldNode, operatorAndArgNode.get("$in"));
                return new ExpressionClause(fr2, ExpressionType.IN);
            }
            else if (operatorAndArgNode.containsKey("$nin")) {
                final DocumentNode fr2 = toFieldValue(fieldNode, operatorAndArgNode.get("$nin"));
                return new ExpressionClause(fr2, ExpressionType.NIN);
            }
            else if (operatorAndArgNode.containsKey("$all")) {
                final DocumentNode fr2 = toFieldValue(fieldNode, operatorAndArgNode.get("$all"));
                return new ExpressionClause(fr2, ExpressionType.ALL);
            }
            else if (operatorAndArgNode.containsKey("$type")) {
                final Object o = operatorAndArgNode.get("$type");
                if (o instanceof Number) {
                    final DocumentNode fr3 = new DocumentNode(fieldNode, FieldType.fromMongoTypeId(((Number)o).intValue()));
                    return new ExpressionClause(fr3, ExpressionType.TYPE);
                }
            }
            else if (operatorAndArgNode.containsKey("$exists")) {
                // Only literal Boolean true or false are understood; {$exists: 1} holds a number,
                // not a Boolean, and falls through to CUSTOM.
                final Object o = operatorAndArgNode.get("$exists");
                if (Boolean.TRUE.equals(o)) {
                    final DocumentNode fv = toFieldValue(fieldNode, Boolean.valueOf(true));
                    return new ExpressionClause(fv, ExpressionType.EXISTS);
                }
                if (Boolean.FALSE.equals(o)) {
                    final DocumentNode fr3 = toFieldValue(fieldNode, Boolean.valueOf(false));
                    return new ExpressionClause(fr3, ExpressionType.DOES_NOT_EXIST);
                }
            }
            else if (operatorAndArgNode.containsKey("$not")) {
                final Object o = operatorAndArgNode.get("$not");
                if (o instanceof Document) {
                    final Document notNode = (Document)o;
                    if (notNode.containsKey("$eq")) {
                        final DocumentNode fr2 = toFieldValue(fieldNode, notNode.get("$eq"));
                        return new ExpressionClause(fr2, ExpressionType.NOT_EQUAL);
                    }
                    if (notNode.containsKey("$type")) {
                        final Object o2 = notNode.get("$type");
                        if (o2 instanceof Number) {
                            final DocumentNode fr3 = new DocumentNode(fieldNode, FieldType.fromMongoTypeId(((Number)o2).intValue()));
                            return new ExpressionClause(fr3, ExpressionType.DOES_NOT_HAVE_TYPE);
                        }
                    }
                }
                else if (o instanceof BsonRegularExpression) {
                    final BsonRegularExpression regex = (BsonRegularExpression)o;
                    return regexCriterion(fieldNode, regex.getPattern(), RegexFlags.parseFlags(regex.getOptions()), false, regex);
                }
            }
            // Fallback for operator documents that no branch accepted; createField shell-formats
            // the whole document into a STRING node so it can be edited as text.
            final DocumentNode fr4 = createField(fieldNode, jsonValue);
            return new ExpressionClause(fr4, ExpressionType.CUSTOM);
        }
        else {
            // A bare regex value is treated as an equality-style match, so eqRegex is true here
            // while the $not form above passes false.
            if (jsonValue instanceof BsonRegularExpression) {
                final BsonRegularExpression regex2 = (BsonRegularExpression)jsonValue;
                return regexCriterion(fieldNode, regex2.getPattern(), RegexFlags.parseFlags(regex2.getOptions()), true, regex2);
            }
            // Strings starting with '#' are kept as custom expressions
            if (jsonValue instanceof String && !((String)jsonValue).isEmpty() && ((String)jsonValue).charAt(0) == '#') {
                final DocumentNode fr5 = createField(fieldNode, jsonValue);
                return new ExpressionClause(fr5, ExpressionType.CUSTOM);
            }
            // A literal null value means the field must be null, giving IS_NULL; {$ne: null} above
            // is the inverse.
            if (jsonValue == null) {
                final DocumentNode fr5 = createField(fieldNode, null);
                return new ExpressionClause(fr5, ExpressionType.IS_NULL);
            }
        }
        // Plain scalars such as numbers, strings, dates or ObjectIds become EQUALS, and their Java
        // class picks the FieldType in fieldTypeOf. A List value reaches createField unformatted
        // and is typed UNKNOWN.
        final DocumentNode fr5 = createField(fieldNode, jsonValue);
        return new ExpressionClause(fr5, ExpressionType.EQUALS);
    }

    /**
     * A null value yields an UNKNOWN node with no value. A nested Document is flattened to its
     * trimmed shell text first, so fieldTypeOf sees a String and the node is typed STRING.
     */
    private static DocumentNode createField(final String fieldName, final Object value) {
        if (value == null) {
            return new DocumentNode(fieldName, FieldType.UNKNOWN);
        }
        Object value2 = value;
        if (value instanceof Document) {
            final ShellFormatter co = ShellFormatter.withOptions(ShellOptions.defaults());
            value2 = co.format(value).trim();
        }
        return new DocumentNode(fieldName, fieldTypeOf(value2), value2);
    }

    /**
     * Maps the Java class of a decoded BSON value to a FieldType. Integer and Long map to distinct
     * numeric types while Double maps to plain NUMBER; Float, Short, List or any other class not
     * listed returns UNKNOWN.
     */
    private static FieldType fieldTypeOf(final Object value) {
        if (value instanceof Boolean) {
            return FieldType.BOOLEAN;
        }
        if (value instanceof Date) {
            return FieldType.DATE;
        }
        if (value instanceof Double) {
            return FieldType.NUMBER;
        }
        if (value instanceof Integer) {
            return FieldType.NUMBER_INT;
        }
        if (value instanceof Long) {
            return FieldType.NUMBER_LONG;
        }
        if (value instanceof Decimal128) {
            return FieldType.NUMBER_DECIMAL;
        }
        if (value instanceof String) {
            return FieldType.STRING;
        }
        if (value instanceof ObjectId) {
            return FieldType.OBJECT_ID;
        }
        if (value instanceof BsonRegularExpression) {
            return FieldType.REGEX;
        }
        if (value instanceof Binary) {
            return FieldType.BINARY;
        }
        return FieldType.UNKNOWN;
    }

    /**
     * Unlike createField, lists are first rendered as shell text with the outer brackets cut off,
     * so if the formatter prints [1, 2] the node holds the STRING "1, 2". This is the text form
     * that the IN, NIN and ALL editors show and that getTypeName wraps in brackets again.
     */
    public static DocumentNode toFieldValue(final String name, final Object value) {
        Object value2 = value;
        if (value instanceof List) {
            final ShellFormatter co = ShellFormatter.withOptions(ShellOptions.defaults());
            final String s = co.format(value).trim();
            // Drops exactly the first and last characters of the trimmed text, relying on the
            // formatter to start and end a list with its brackets.
            value2 = s.substring(1, s.length() - 1);
        }
        return createField(name, value2);
    }

    /**
     * Builds the node from the whole regex object through toFieldValue, so fieldTypeOf types it
     * REGEX; eqRegex picks EQUALS for a bare regex and NOT_EQUAL for the $not form.
     */
    private static ExpressionClause regexCriterion(final String name, final String pattern, final int flags, final boolean eqRegex, final Object jsonDoc) {
        final DocumentNode fr = toFieldValue(name, jsonDoc);
        final ExpressionType op = eqRegex ? ExpressionType.EQUALS : ExpressionType.NOT_EQUAL;
        return new ExpressionClause(fr, op);
    }

    /**
     * Wraps a plain node as an EQUALS clause; the node's name, type and value seed the row.
     */
    public CriterionPanel(final Composite parent, final ClauseGroup categoryPanel, final DocumentNode value) {
        this(parent, categoryPanel, new ExpressionClause(value, ExpressionType.EQUALS));
    }

    /**
     * Builds the row in layout order: a first row of four columns holding move icon, field combo,
     * operator combo and toolbar, then a value container spanning all four columns. The value
     * editor and include checkbox go inside that container, and drop support and colours are set
     * last.
     */
    public CriterionPanel(final Composite parent, final ClauseGroup categoryPanel, final ExpressionClause rule) {
        super(parent, SWT.BORDER, categoryPanel);
        this.serializer = new JsonFormatter();
        // The operator starts as EQUALS and is replaced by the rule's operator once the operator
        // combo has been filled.
        this.operator = ExpressionType.EQUALS;
        this.setLayout(GridLayoutBuilder.create().numColumns(4).equalWidth(false).margins(5, 5).spacing(3, 3).build());
        // The panel itself and each of its main children get a drag source, so a drag can start
        // from the panel area, the icon or either combo.
        this.addDragSource(this);
        (this.moveIcon = new Label(this, 0)).setImage(IconFactory.getImage(IconName.Move));
        this.moveIcon.setToolTipText("Drag this icon to move this query criterion");
        this.moveIcon.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).build());
        if (!Platform.isLinux()) {
            this.moveIcon.addMouseListener(new PasswordRevealListener(this));
        }
        this.addDragSource(this.moveIcon);
        this.fieldCombo = (Combo)WidgetFactory.COMBO_FIELD.create(this);
        // Field names are escaped before display, so the combo text can differ from the raw name
        // held in the node.
        if (rule.node != null) {
            this.fieldCombo.setText(Escaper.INSTANCE.escape(rule.node.getName()));
        }
        this.fieldCombo.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
        // Inside an element-match group the sentinel is appended as an item. select(0) picks the
        // first item, which is the sentinel when the combo starts empty; this happens when the
        // field name is empty or is "$eq".
        if (this.group.hasElemMatchAncestor()) {
            this.fieldCombo.add("<Array Element>");
            final String name = this.fieldCombo.getText();
            if (!name.isEmpty()) {
                if (name.equals("$eq")) {
                    this.fieldCombo.select(0);
                }
            }
            else {
                this.fieldCombo.select(0);
            }
        }
        this.addDragSource(this.fieldCombo);
        this.updatingItems = false;
        // Any edit to the field name that is not a programmatic refill clears the value through
        // the group's callbacks; onUpdate sets updatingItems to suppress this while it rebuilds
        // the item list.
        this.fieldCombo.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(final ModifyEvent event) {
                if (CriterionPanel.this.updatingItems) {
                    return;
                }
                group.getCallbacks().clearValue();
            }
        });
        // The default action key on the field combo calls the group's beginEdit callback.
        final KeyBindings keyActions = new KeyBindings();
        keyActions.on(ActionIdBinder.defaultId()).perform(() -> this.group.getCallbacks().beginEdit());
        this.fieldCombo.addKeyListener(KeyListenerFactory.create(keyActions));
        // The completion helper is built over the proposals known now; onUpdate releases it and
        // builds a new one whenever it refills the combo.
        this.fieldCompletion = new CharFilteredCombo(this.fieldCombo, categoryPanel.getProposals());
        CompletionBinder.attach(this.fieldCombo, this);
        // The keys "field", "operator" and "include" bind the three persisted inputs of this row
        // to the state tree.
        this.bindState(this.fieldCombo, "field");
        (this.operatorCombo = (Combo)WidgetFactory.COMBO_OPERATOR.create(this)).setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).build());
        // Items are added in ExpressionType.values() order, so an operator's ordinal is its combo
        // index, which select(op.ordinal()) below depends on.
        for (final ExpressionType op : ExpressionType.values()) {
            this.operatorCombo.add(op.toString());
        }
        // A clause without an operator falls back to EQUALS.
        ExpressionType op = ExpressionType.EQUALS;
        if (rule.operator != null) {
            op = rule.operator;
        }
        this.operator = op;
        this.operatorCombo.select(op.ordinal());
        this.operatorCombo.addSelectionListener(new OperatorSelectionListener(this));
        this.addDragSource(this.operatorCombo);
        this.bindState(this.operatorCombo, "operator");
        (this.toolBar = (ToolBar)WidgetFactory.TOOLBAR.create(this)).setLayoutData(GridDataBuilder.create().align(SWT.RIGHT, SWT.CENTER).grab(false, false).build());
        // Toolbar buttons for duplicating and removing this rule; each listener receives this
        // panel.
        final ToolItem duplicateItem = new ToolItem(this.toolBar, SWT.PUSH);
        duplicateItem.setImage(IconFactory.getImage(IconName.Duplicate));
        duplicateItem.setToolTipText("Duplicate this field rule");
        duplicateItem.addSelectionListener(new PreferenceContentProvider(this));
        final ToolItem deleteItem = new ToolItem(this.toolBar, SWT.PUSH);
        deleteItem.setImage(IconFactory.getImage(IconName.Delete));
        deleteItem.setToolTipText("Remove this field rule");
        deleteItem.addSelectionListener(new ItemSelectionListener(this));
        (this.valueComposite = new ValueContainer(this)).setLayoutData(GridDataBuilder.create().grab(true, false).span(4, 1).align(SWT.FILL, SWT.CENTER).build());
        this.valueComposite.setLayout(GridLayoutBuilder.create().numColumns(2).equalWidth(false).margins(0, 0).spacing(0, 0).extendedMargins(0, 0, 0, 0).build());
        this.valueComposite.setBackground(parent.getBackground());
        // When ValueEditor.create returns null, setOperator builds the editor that fits the rule's
        // operator, type and value, and applyValues then copies the rule's nodes into it. A rule
        // without a node falls back to an empty STRING value.
        this.valueEditor = ValueEditor.create(this.valueComposite, this, this.group.getCallbacks());
        if (this.valueEditor == null) {
            final FieldType type = (rule.node == null) ? FieldType.STRING : rule.node.getFieldType();
            final Object value = (rule.node == null) ? "" : rule.node.getValue();
            this.setOperator(rule.operator, type, value);
            this.applyValues(rule);
        }
        this.layoutValueEditor();
        (this.dragHandle = new Button(this.valueComposite, SWT.CHECK)).setLayoutData(GridDataBuilder.create().grab(false, false).align(SWT.CENTER, SWT.CENTER).indent(5, 0).build());
        // Rules start included; this checkbox is the edit-mode switch read by getEditMode.
        this.dragHandle.setSelection(true);
        this.dragHandle.setToolTipText("Include this field rule");
        this.dragHandle.addSelectionListener(new NodeContentProvider(this));
        this.bindState(this.dragHandle, "include");
        // Drop handling and the colour refresh run last, after every child exists, since refresh
        // touches the toolbar, checkbox and editor.
        this.setupDropTarget();
        this.refresh();
    }

    /**
     * Copies a clause's values into the editor: the lower or only node into getTypeValue() when
     * the editor has one, and for a range editor also the upper node, which then has to be
     * non-null on the rule. resetEditor runs after both copies.
     */
    private void applyValues(final ExpressionClause rule) {
        if (rule.node == null) {
            return;
        }
        if (this.valueEditor.getTypeValue() != null) {
            this.valueEditor.getTypeValue().setType(rule.node.getFieldType());
            this.valueEditor.getTypeValue().setValue(rule.node.getValue());
        }
        if (this.valueEditor instanceof RangeValueEditor) {
            final RangeValueEditor re = (RangeValueEditor)this.valueEditor;
            re.getUpperBound().setType(rule.upperNode.getFieldType());
            re.getUpperBound().setValue(rule.upperNode.getValue());
        }
        this.valueEditor.resetEditor();
    }

    /**
     * Rebuilds a row from saved state: args supply the parent composite under "parent" and the
     * group under "container". The row starts empty, restoreSubordinates runs once every widget
     * and state binding exists, and updateEnabledState then applies the restored include checkbox.
     */
    CriterionPanel(final KerberosLinkListener state, final ArgumentMap args) {
        this((Composite)args.get("parent"), (ClauseGroup)args.get("container"), new DocumentNode("", FieldType.STRING));
        this.restoreSubordinates();
        this.updateEnabledState();
    }

    @Override
    public void refreshView() {
        this.refreshState();
    }

    public void setField(final DocumentNode field) {
        this.setCriterion(new ExpressionClause(field, ExpressionType.EQUALS));
    }

    /**
     * Loads a criterion from a field node. A null criterion or a type outside
     * TypeChecker.ALLOWED_TYPES becomes an empty STRING value; a null value gives IS_NULL,
     * ArrayField and Database nodes become CUSTOM with their shell-formatted document, and
     * anything else becomes EQUALS.
     */
    public void setCriterion(final ExpressionClause criterion) {
        DocumentNode field = null;
        if (criterion != null) {
            field = criterion.node;
        }
        if (field != null) {
            this.fieldCombo.setText(Escaper.INSTANCE.escape(field.getName()));
        }
        FieldType type;
        Object value;
        if (field == null || !TypeChecker.ALLOWED_TYPES.contains(field.getFieldType())) {
            type = FieldType.STRING;
            value = "";
        }
        else {
            type = field.getFieldType();
            value = field.getValue();
        }
        // The IS_NULL branch swaps in an EmptyValueEditor directly instead of calling setOperator,
        // so refreshState is not run on this path.
        if (value == null) {
            this.operator = ExpressionType.IS_NULL;
            this.setOperatorText(this.operator.toString());
            if (this.valueEditor != null) {
                this.valueEditor.unregisterState();
                this.valueEditor.dispose();
            }
            this.valueEditor = EmptyValueEditor.create(this.valueComposite);
            this.layoutValueEditor();
        }
        else if (field instanceof ArrayField || field instanceof Database) {
            this.operator = ExpressionType.CUSTOM;
            this.setOperatorText(this.operator.toString());
            final ShellFormatter co = ShellFormatter.create();
            final String customValue = co.format(field.toDocument(new JsonFormatter()));
            this.setOperator(ExpressionType.CUSTOM, FieldType.STRING, customValue);
        }
        else {
            this.operator = ExpressionType.EQUALS;
            this.setOperatorText(this.operator.toString());
            if (!TypeChecker.ALLOWED_TYPES.contains(type)) {
                type = FieldType.STRING;
            }
            this.setOperator(ExpressionType.EQUALS, type, value);
        }
    }

    public String getFieldName() {
        return this.fieldCombo.getText();
    }

    public void setFieldName(final String text) {
        this.fieldCombo.setText(text);
    }

    public void addFieldName(final String field) {
        this.fieldCombo.add(field);
    }

    public void setOperatorText(final String operator) {
        this.operatorCombo.setText(operator);
    }

    /**
     * Reports the operator field, not the combo text, so it changes only when code writes the
     * operator field.
     */
    public String getOperatorName() {
        return this.operator.toString();
    }

    public DocumentNode getValueField() {
        return this.valueEditor.getTypeValue();
    }

    /**
     * Moves focus into the value editor; the stored value is left as it is.
     */
    public void resetValue() {
        this.valueEditor.focusEditor();
    }

    public void focusField() {
        this.fieldCombo.setFocus();
    }

    /**
     * The sentinel counts only as the first item, which is where onUpdate and addArrayElement put
     * it.
     */
    public boolean hasArrayElement() {
        return this.fieldCombo.getItemCount() > 0 && this.fieldCombo.getItem(0).equals("<Array Element>");
    }

    public boolean isArrayElementSelected() {
        return this.fieldCombo.getText().equals("<Array Element>");
    }

    public void addArrayElement() {
        this.fieldCombo.add("<Array Element>", 0);
    }

    /**
     * Removes index 0 whatever it holds, so it takes out the sentinel only when hasArrayElement()
     * is true.
     */
    public void removeArrayElement() {
        this.fieldCombo.remove(0);
    }

    /**
     * Rebuilds the value editor for the operator named in the combo, carrying over the current
     * type and value, so switching from EQUALS 5 to GT keeps 5. Without an editor value it starts
     * from an empty STRING. If getByString yields null, setOperator stores null and leaves the
     * editor in place.
     */
    public void syncValueEditor() {
        final String operatorName = this.operatorCombo.getText();
        final ExpressionType type = ExpressionType.getByString(operatorName);
        DocumentNode node = null;
        if (this.valueEditor != null) {
            node = this.valueEditor.getTypeValue();
        }
        FieldType fieldType = FieldType.STRING;
        Object value = "";
        if (node != null) {
            fieldType = node.getFieldType();
            value = node.getValue();
        }
        this.setOperator(type, fieldType, value);
    }

    /**
     * Operators whose value is edited as text: the regex-style string operators, the list
     * operators whose arrays are shown as comma text, and CUSTOM.
     */
    private boolean isStringOperator(final ExpressionType op) {
        return op == ExpressionType.STARTS_WITH || op == ExpressionType.DOES_NOT_START_WITH || op == ExpressionType.ENDS_WITH || op == ExpressionType.DOES_NOT_END_WITH || op == ExpressionType.CONTAINS || op == ExpressionType.DOES_NOT_CONTAIN || op == ExpressionType.IN || op == ExpressionType.NIN || op == ExpressionType.ALL || op == ExpressionType.CUSTOM;
    }

    /**
     * Picks and builds the value editor for an operator. The old editor is unregistered and
     * disposed before the new one is created in the same container, then the new one is laid out
     * and state is refreshed. Each path writes the operator field, including the null path.
     */
    private void setOperator(final ExpressionType op, final FieldType fieldType, final Object value) {
        if (op == null) {
            this.operator = op;
            return;
        }
        // A range editor can be reused when switching between range operators
        if (op.isRangeOperator() && this.valueEditor instanceof RangeValueEditor) {
            // Switching between range operators keeps the editor and the bounds already entered;
            // only the operator field changes.
            this.operator = op;
            return;
        }
        // From here on the editor is always replaced, even when the new operator maps to the same
        // kind of editor.
        if (this.valueEditor != null) {
            this.valueEditor.unregisterState();
            this.valueEditor.dispose();
        }
        if (op == ExpressionType.TYPE || op == ExpressionType.DOES_NOT_HAVE_TYPE) {
            this.valueEditor = ValueTypeEditor.create(this.valueComposite, fieldType, this.group.getCallbacks());
            this.operator = op;
        }
        else if (op == ExpressionType.EXISTS || op == ExpressionType.DOES_NOT_EXIST || op == ExpressionType.IS_NULL || op == ExpressionType.IS_NOT_NULL) {
            this.valueEditor = EmptyValueEditor.create(this.valueComposite);
            this.operator = op;
        }
        else if (op.isRangeOperator()) {
            this.valueEditor = RangeValueEditor.create(this.valueComposite, this, fieldType, value, this.group.getCallbacks());
            this.operator = op;
        }
        else if (this.isStringOperator(op)) {
            final JsonFormatter format = new JsonFormatter();
            Object converted = format.convert(fieldType, value, FieldType.STRING);
            if (converted == null) {
                converted = "";
            }
            FieldType stringType = FieldType.STRING;
            EditorFactory factory = null;
            // Only CUSTOM gets a factory, which lets its editor create dialogs through
            // DialogFactory.
            if (op == ExpressionType.CUSTOM) {
                factory = (type, shell) -> DialogFactory.createDialog(type, shell);
            }
            this.valueEditor = ValueEditorFactory.create(this.valueComposite, this, stringType, converted, this.group.getCallbacks(), factory);
            this.operator = op;
            ((TypeChecker)this.valueEditor).typeSelector.setEnabled(false);
        }
        else if (op == ExpressionType.TEXT_INDEX_SEARCH) {
            // Text search also converts the value to text but uses its own widget, which holds the
            // search text read by getTypeName.
            final JsonFormatter format = new JsonFormatter();
            Object converted = format.convert(fieldType, value, FieldType.STRING);
            if (converted == null) {
                converted = "";
            }
            this.valueEditor = TextSearchWidget.create(this.valueComposite, this, converted, this.group.getCallbacks());
            this.operator = op;
        }
        else {
            // All other operators keep the original field type and value.
            this.valueEditor = ValueEditorFactory.create(this.valueComposite, this, fieldType, value, this.group.getCallbacks());
            this.operator = op;
        }
        this.layoutValueEditor();
        this.refreshState();
    }

    /**
     * Places the current editor in the container's first column. moveAbove puts it ahead of the
     * include checkbox among the container's children, the order GridLayout uses for cells; the
     * checkbox's vertical alignment and the field combo's enabled state depend on whether the
     * operator is TEXT_INDEX_SEARCH.
     */
    private void layoutValueEditor() {
        this.valueEditor.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
        if (!WidgetUtils.isDisposed(this.dragHandle)) {
            this.valueEditor.moveAbove(this.dragHandle);
            final Object objData = this.dragHandle.getLayoutData();
            if (objData instanceof GridData) {
                ((GridData)objData).verticalAlignment = ((this.operator == ExpressionType.TEXT_INDEX_SEARCH) ? 128 : 16777216);
            }
        }
        // getTypeName ignores the field name for text search, so the field combo is disabled for
        // it and enabled again for any other operator.
        this.fieldCombo.setEnabled((this.operator != ExpressionType.TEXT_INDEX_SEARCH));
    }

    /**
     * Each drag source carries text and hands the panel to CriterionDragListener through a
     * supplier.
     */
    private void addDragSource(final Control control) {
        final DragSource dragSource = new DragSource(control, 0);
        final Transfer[] types = { TextTransfer.getInstance() };
        dragSource.setTransfer(types);
        dragSource.addDragListener(new CriterionDragListener(this, () -> this));
    }

    /**
     * Preview text for one editor node: "" for a missing node, "null" for a null value, otherwise
     * the text produced by the serializer's formatter.
     */
    private String formatValue(final DocumentNode node) {
        if (node == null) {
            return "";
        }
        if (node.getValue() == null) {
            return "null";
        }
        return this.serializer.getFormatter().format(node.getValue()).text;
    }

    @Override
    public void onUpdate() {
        if (this.fieldCombo.isDisposed()) {
            return;
        }
        this.updatingItems = true;
        try {
            final String prevText = this.fieldCombo.getText();
            final String[] fieldNames = this.group.getProposals();
            final List<String> fieldList = new ArrayList<String>();
            // The sentinel goes ahead of the proposals so it stays at index 0 for hasArrayElement.
            if (this.group.hasElemMatchAncestor()) {
                fieldList.add(0, "<Array Element>");
            }
            fieldList.addAll(Arrays.asList(fieldNames));
            // The text saved before setItems is written back last, overriding the sentinel
            // selection made just before it.
            this.fieldCombo.setItems(fieldList.toArray(new String[0]));
            if (this.group.hasElemMatchAncestor()) {
                this.fieldCombo.select(0);
            }
            this.fieldCombo.setText(prevText);
            // The old completion helper is released before a new one is built over the fresh
            // proposals.
            if (this.fieldCompletion != null) {
                this.fieldCompletion.release();
                this.fieldCompletion = new CharFilteredCombo(this.fieldCombo, this.group.getProposals());
            }
        }
        finally {
            this.updatingItems = false;
        }
    }

    @Override
    protected void refresh() {
        // Propagates the group's background down to every part of the row, including the current
        // value editor.
        this.setBackground(this.group.getBackground());
        this.moveIcon.setBackground(this.getBackground());
        this.valueComposite.setBackground(this.getBackground());
        this.valueEditor.applyParentBackground();
        this.toolBar.setBackground(this.getBackground());
        // The checkbox is recoloured only on Windows and on Linux with a dark theme.
        if (Platform.isWindows() || (Platform.isLinux() && ThemeSettings.SETTINGS.isDarkTheme())) {
            this.dragHandle.setBackground(this.getBackground());
        }
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public String getTitle() {
        return this.fieldCombo.getText().trim();
    }

    @Override
    public void setDragEnabled(final boolean enabled) {
        this.dragHandle.setSelection(enabled);
        this.updateEnabledState();
    }

    /**
     * Enables or disables all inputs from the include checkbox. The field combo is left as
     * layoutValueEditor set it while text search is active, and for text-style operators the
     * editor's type selector is disabled again after the blanket setEnabled.
     */
    final void updateEnabledState() {
        final boolean enabled = this.getEditMode() == ToggleState.TRUE;
        if (this.operator != ExpressionType.TEXT_INDEX_SEARCH && !WidgetUtils.isDisposed(this.fieldCombo)) {
            this.fieldCombo.setEnabled(enabled);
        }
        if (!WidgetUtils.isDisposed(this.operatorCombo)) {
            this.operatorCombo.setEnabled(enabled);
        }
        if (!WidgetUtils.isDisposed(this.valueEditor)) {
            this.valueEditor.setEnabled(enabled);
        }
        if (this.isStringOperator(this.operator) && this.valueEditor instanceof ValueEditor) {
            ((TypeChecker)this.valueEditor).typeSelector.setEnabled(false);
        }
    }

    @Override
    public String getTypeName() {
        final StringBuilder sb = new StringBuilder();
        final String fieldName = QueryBuilder.prettyPrint(this.fieldCombo.getText());
        final boolean arrayField = this.group.hasElemMatchAncestor() && this.isArrayElementSelected();
        // Text search shows only the search text, without field or operator.
        if (this.operator == ExpressionType.TEXT_INDEX_SEARCH) {
            if (this.valueEditor instanceof TextSearchWidget) {
                final TextSearchWidget widget = (TextSearchWidget)this.valueEditor;
                sb.append(widget.getSearchText());
            }
            return sb.toString();
        }
        if (!arrayField) {
            sb.append(fieldName);
            sb.append(": ");
        }
        final DocumentNode firstValue = this.valueEditor.getTypeValue();
        DocumentNode secondValue = null;
        // Range operators read the upper bound from the range editor; for all others secondValue
        // stays null and formats as "".
        if (this.valueEditor instanceof RangeValueEditor) {
            secondValue = ((RangeValueEditor)this.valueEditor).getUpperBound();
        }
        final String firstValueString = this.formatValue(firstValue);
        final String secondValueString = this.formatValue(secondValue);
        if (this.operator == ExpressionType.EQUALS) {
            if (arrayField) {
                sb.append("$eq: ");
            }
            sb.append(firstValueString);
        }
        else if (this.operator == ExpressionType.NOT_EQUAL) {
            if (arrayField) {
                sb.append("$ne: ");
                sb.append(firstValueString);
            }
            else {
                sb.append("{ $ne: ");
                sb.append(firstValueString);
                sb.append(" }");
            }
        }
        else if (this.operator == ExpressionType.GT) {
            if (arrayField) {
                sb.append("$gt: ");
                sb.append(firstValueString);
            }
            else {
                sb.append("{ $gt: ");
                sb.append(firstValueString);
                sb.append(" }");
            }
        }
        else if (this.operator == ExpressionType.GTE) {
            if (arrayField) {
                sb.append("$gte: ");
                sb.append(firstValueString);
            }
            else {
                sb.append("{ $gte: ");
                sb.append(firstValueString);
                sb.append(" }");
            }
        }
        else if (this.operator == ExpressionType.LT) {
            if (arrayField) {
                sb.append("$lt: ");
                sb.append(firstValueString);
            }
            else {
                sb.append("{ $lt: ");
                sb.append(firstValueString);
                sb.append(" }");
            }
        }
        else if (this.operator == ExpressionType.LTE) {
            if (arrayField) {
                sb.append("$lte: ");
                sb.append(firstValueString);
            }
            else {
                sb.append("{ $lte: ");
                sb.append(firstValueString);
                sb.append(" }");
            }
        }
        else if (this.operator == ExpressionType.LTLT) {
            if (arrayField) {
                sb.append("$gt: ");
                sb.append(firstValueString);
                sb.append(", $lt: ");
                sb.append(secondValueString);
            }
            else {
                sb.append("{ $gt: ");
                sb.append(firstValueString);
                sb.append(", $lt: ");
                sb.append(secondValueString);
                sb.append(" }");
            }
        }
        else if (this.operator == ExpressionType.LELT) {
            if (arrayField) {
                sb.append("$gte: ");
                sb.append(firstValueString);
                sb.append(", $lt: ");
                sb.append(secondValueString);
            }
            else {
                sb.append("{ $gte: ");
                sb.append(firstValueString);
                sb.append(", $lt: ");
                sb.append(secondValueString);
                sb.append(" }");
            }
        }
        else if (this.operator == ExpressionType.LTLE) {
            if (arrayField) {
                sb.append("$gt: ");
                sb.append(firstValueString);
                sb.append(", $lte: ");
                sb.append(secondValueString);
            }
            else {
                sb.append("{ $gt: ");
                sb.append(firstValueString);
                sb.append(", $lte: ");
                sb.append(secondValueString);
                sb.append(" }");
            }
        }
        else if (this.operator == ExpressionType.LELE) {
            if (arrayField) {
                sb.append("$gte: ");
                sb.append(firstValueString);
                sb.append(", $lte: ");
                sb.append(secondValueString);
            }
            else {
                sb.append("{ $gte: ");
                sb.append(firstValueString);
                sb.append(", $lte: ");
                sb.append(secondValueString);
                sb.append(" }");
            }
        }
        else if (this.operator == ExpressionType.IN) {
            if (arrayField) {
                sb.append("$in: [");
                sb.append((firstValue == null) ? "" : firstValue.toString());
                sb.append("]");
            }
            else {
                sb.append("{ $in: [");
                sb.append((firstValue == null) ? "" : firstValue.toString());
                sb.append("] }");
            }
        }
        else if (this.operator == ExpressionType.NIN) {
            if (arrayField) {
                sb.append("$nin: [");
                sb.append((firstValue == null) ? "" : firstValue.toString());
                sb.append("]");
            }
            else {
                sb.append("{ $nin: [");
                sb.append((firstValue == null) ? "" : firstValue.toString());
                sb.append("] }");
            }
        }
        else if (this.operator == ExpressionType.ALL) {
            if (arrayField) {
                sb.append("$all: [");
                sb.append((firstValue == null) ? "" : firstValue.toString());
                sb.append("]");
            }
            else {
                sb.append("{ $all: [");
                sb.append((firstValue == null) ? "" : firstValue.toString());
                sb.append("] }");
            }
        }
        else if (this.operator == ExpressionType.CUSTOM) {
            // CUSTOM appends the node's toString() as it stands, after the field prefix when there
            // is one.
            sb.append((firstValue == null) ? "" : firstValue.toString());
        }
        else if (this.operator == ExpressionType.TYPE) {
            final FieldType type = this.valueEditor.getTypeValue().getFieldType();
            if (arrayField) {
                sb.append("$type: ");
                sb.append(type.getMongoTypeId());
            }
            else {
                sb.append("{ $type: ");
                sb.append(type.getMongoTypeId());
                sb.append(" }");
            }
        }
        else if (this.operator == ExpressionType.DOES_NOT_HAVE_TYPE) {
            final FieldType type = this.valueEditor.getTypeValue().getFieldType();
            if (arrayField) {
                sb.append("$not: { $type: ");
                sb.append(type.getMongoTypeId());
                sb.append(" }");
            }
            else {
                sb.append("{ $not: { $type: ");
                sb.append(type.getMongoTypeId());
                sb.append(" } }");
            }
        }
        else if (this.operator == ExpressionType.IS_NULL) {
            if (arrayField) {
                sb.append("$eq: ");
            }
            sb.append("null");
        }
        else if (this.operator == ExpressionType.IS_NOT_NULL) {
            if (arrayField) {
                sb.append("$ne: null");
            }
            else {
                sb.append("{ $ne: null }");
            }
        }
        else if (this.operator.equals(ExpressionType.EXISTS)) {
            if (arrayField) {
                sb.append("$exists: true");
            }
            else {
                sb.append("{ $exists: true }");
            }
        }
        else if (this.operator.equals(ExpressionType.DOES_NOT_EXIST)) {
            if (arrayField) {
                sb.append("$exists: false");
            }
            else {
                sb.append("{ $exists: false }");
            }
        }
        else if (this.operator.equals(ExpressionType.CONTAINS)) {
            if (arrayField) {
                sb.append("$regex: /.*");
                sb.append(TextUtils.escapeRegex(firstValue.toString()));
                sb.append(".*/");
                sb.append(", $options: 'i'");
            }
            else {
                sb.append("/.*");
                sb.append(TextUtils.escapeRegex(firstValue.toString()));
                sb.append(".*/i");
            }
        }
        else if (this.operator.equals(ExpressionType.DOES_NOT_CONTAIN)) {
            if (arrayField) {
                sb.append("$not: /.*");
                sb.append(TextUtils.escapeRegex(firstValue.toString()));
                sb.append(".*/i");
            }
            else {
                sb.append("{ $not: /.*");
                sb.append(TextUtils.escapeRegex(firstValue.toString()));
                sb.append(".*/i }");
            }
        }
        else if (this.operator.equals(ExpressionType.STARTS_WITH)) {
            if (arrayField) {
                sb.append("$regex: /^");
                sb.append(TextUtils.escapeRegex(firstValue.toString()));
                sb.append(".*/");
                sb.append(", $options: 'i'");
            }
            else {
                sb.append("/^");
                sb.append(TextUtils.escapeRegex(firstValue.toString()));
                sb.append(".*/i");
            }
        }
        else if (this.operator.equals(ExpressionType.DOES_NOT_START_WITH)) {
            if (arrayField) {
                sb.append("$not: /^");
                sb.append(TextUtils.escapeRegex(firstValue.toString()));
                sb.append(".*/i");
            }
            else {
                sb.append("{ $not: /^");
                sb.append(TextUtils.escapeRegex(firstValue.toString()));
                sb.append(".*/i }");
            }
        }
        else if (this.operator.equals(ExpressionType.ENDS_WITH)) {
            if (arrayField) {
                sb.append("$regex: /.*");
                sb.append(TextUtils.escapeRegex(firstValue.toString()));
                sb.append("$/");
                sb.append(", $options: 'i'");
            }
            else {
                sb.append("/.*");
                sb.append(TextUtils.escapeRegex(firstValue.toString()));
                sb.append("$/i");
            }
        }
        else if (this.operator.equals(ExpressionType.DOES_NOT_END_WITH)) {
            if (arrayField) {
                sb.append("$not: /.*");
                sb.append(TextUtils.escapeRegex(firstValue.toString()));
                sb.append("$/i");
            }
            else {
                sb.append("{ $not: /.*");
                sb.append(TextUtils.escapeRegex(firstValue.toString()));
                sb.append("$/i }");
            }
        }
        return sb.toString();
    }

    public CharFilteredCombo getCompletion() {
        return this.fieldCompletion;
    }

    @Override
    protected boolean canDrop() {
        return this.getEditMode().toBoolean() && this.valueEditor.canDrop();
    }

    /**
     * Captures the row's state: the base fields written by saveBaseState, then the current value
     * editor.
     */
    public final KerberosLinkListener snapshot() {
        final KerberosLinkListener state = new KerberosLinkListener();
        this.saveBaseState(state);
        state.setValueEditor(this.valueEditor);
        return state;
    }

    @Override
    public StateNode toState() {
        return snapshot();
    }
}
