package t3.utils.widgets;

import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.Widget;

/**
 * Creates the application's widgets with consistent styles; each shared constant is a factory for
 * one kind of widget, and every factory can also build the other kinds with default styles.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class WidgetFactory<W extends Widget>
{
    public static final WidgetFactory<Text> TEXT = new WidgetFactory<>(p -> new Text(p, SWT.BORDER | SWT.SINGLE));
    public static final WidgetFactory<Text> TEXT_FIELD = TEXT;
    public static final WidgetFactory<Text> TEXT_FACTORY = TEXT;
    public static final WidgetFactory<Text> textFactory = TEXT;
    public static final WidgetFactory<Text> PASSWORD =
            new WidgetFactory<>(p -> new Text(p, SWT.BORDER | SWT.SINGLE | SWT.PASSWORD));
    public static final WidgetFactory<Text> PASSWORD_TEXT = PASSWORD;
    public static final WidgetFactory<Text> passwordFactory = PASSWORD;

    public static final WidgetFactory<Combo> COMBO = new ComboFactory();
    public static final WidgetFactory<Combo> combo = COMBO;
    public static final WidgetFactory<Combo> comboFactory = COMBO;
    public static final WidgetFactory<Combo> SELECT_COMBO = COMBO;
    public static final WidgetFactory<Combo> READONLY_COMBO = COMBO;
    public static final WidgetFactory<Combo> COMBO_OPERATOR = COMBO;
    public static final WidgetFactory<Combo> EDITABLE_COMBO =
            new WidgetFactory<>(p -> new Combo(p, SWT.DROP_DOWN | SWT.BORDER));
    /** A drop-down that also takes typed text, as SWT's DROP_DOWN style without READ_ONLY is. */
    public static final WidgetFactory<Combo> DROP_DOWN = EDITABLE_COMBO;
    public static final WidgetFactory<Combo> TEXT_COMBO = EDITABLE_COMBO;
    public static final WidgetFactory<Combo> COMBO_FIELD = EDITABLE_COMBO;

    public static final WidgetFactory<ToolBar> TOOL_BAR = new WidgetFactory<>(p -> new ToolBar(p, SWT.FLAT | SWT.HORIZONTAL));
    public static final WidgetFactory<ToolBar> TOOLBAR = TOOL_BAR;
    public static final WidgetFactory<ToolBar> toolBar = TOOL_BAR;
    public static final WidgetFactory<ToolBar> toolBarFactory = TOOL_BAR;
    public static final WidgetFactory<ToolBar> TOOLBAR_FACTORY = TOOL_BAR;
    public static final WidgetFactory<ToolBar> TOOL_BAR_FACTORY = TOOL_BAR;
    public static final WidgetFactory<ToolBar> FLAT_TOOLBAR = TOOL_BAR;
    public static final WidgetFactory<ToolBar> STANDARD = TOOL_BAR;
    public static final WidgetFactory<ToolBar> STATUS_TOOLBAR = TOOL_BAR;
    public static final WidgetFactory<ToolBar> headerToolBarFactory = TOOL_BAR;
    public static final WidgetFactory<ToolBar> sourceToolBarFactory = TOOL_BAR;
    public static final WidgetFactory<ToolBar> INFO_BUTTON = TOOL_BAR;
    public static final WidgetFactory<ToolBar> INLINE_TOOL_BAR =
            new WidgetFactory<>(p -> new ToolBar(p, SWT.FLAT | SWT.HORIZONTAL | SWT.NO_FOCUS));
    public static final WidgetFactory<ToolBar> TOOL_BAR_RIGHT = new WidgetFactory<>(p -> new ToolBar(p, SWT.FLAT | SWT.RIGHT));
    public static final WidgetFactory<ToolBar> SMALL_TOOLBAR = new WidgetFactory<>(p -> new ToolBar(p, SWT.FLAT | SWT.NO_FOCUS));
    public static final WidgetFactory<ToolBar> SMALL = SMALL_TOOLBAR;

    public static final WidgetFactory<Table> TABLE = new TableFactoryA();
    public static final WidgetFactory<Table> tableFactory = TABLE;
    public static final WidgetFactory<Table> THEMED_TABLE = new TableFactoryB();
    public static final WidgetFactory<Table> CHECK_TABLE =
            new WidgetFactory<>(p -> buildTable(p, true, true, false, true, true, false, true));
    public static final WidgetFactory<Table> COMPACT_CHECK_TABLE =
            new WidgetFactory<>(p -> buildTable(p, false, true, false, true, false, false, true));
    /** The check table, for the data masking units, whose check boxes enable a unit. */
    public static final WidgetFactory<Table> tableBuilder = CHECK_TABLE;

    public static final WidgetFactory<Tree> TREE = new TreeFactoryA();
    public static final WidgetFactory<Tree> def = new TreeFactoryB();
    public static final WidgetFactory<Tree> TREE_STYLE_WINDOWS = new TreeFactoryD();
    public static final WidgetFactory<Tree> TREE_STYLE_DEFAULT = new TreeFactoryE();
    /** TREE's tree with check boxes, for the import tree. */
    public static final WidgetFactory<Tree> CHECK_TREE =
            new WidgetFactory<>(p -> buildTree(p, style(true, true, true, true), true, true, true));

    public static final WidgetFactory<StyledText> styledTextFactory = new StyledTextFactory();

    /** General factories, used through their create... methods. */
    public static final WidgetFactory<ToolBar> DEFAULT = TOOL_BAR;
    public static final WidgetFactory<ToolBar> INSTANCE = TOOL_BAR;
    public static final WidgetFactory<ToolBar> instance = TOOL_BAR;
    public static final WidgetFactory<ToolBar> defaults = TOOL_BAR;
    public static final WidgetFactory<ToolBar> toolBars = TOOL_BAR;

    private final Function<Composite, W> creator;

    /**
     * For subclasses, which override createWidget.
     */
    protected WidgetFactory()
    {
        this.creator = null;
    }

    WidgetFactory(Function<Composite, W> creator)
    {
        this.creator = creator;
    }

    public W create(Composite parent)
    {
        return (W) createWidget(parent);
    }

    public Widget createWidget(Composite parent)
    {
        return creator.apply(parent);
    }

    public Text createText(Composite parent)
    {
        return new Text(parent, SWT.BORDER | SWT.SINGLE);
    }

    public Combo createCombo(Composite parent)
    {
        return new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
    }

    public StyledText createStyledText(Composite parent)
    {
        return new StyledText(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
    }

    public ToolBar createToolBar(Composite parent)
    {
        return new ToolBar(parent, SWT.FLAT | SWT.HORIZONTAL);
    }

    public Table createTable(Composite parent)
    {
        return buildTable(parent, true, true, false, false, true, false, true);
    }

    public Tree createTree(Composite parent)
    {
        return buildTree(parent, true, true, false, false, false, false, true);
    }

    private static int style(boolean border, boolean fullSelection, boolean multi, boolean check)
    {
        int style = SWT.V_SCROLL | SWT.H_SCROLL;
        if (border)
            style |= SWT.BORDER;
        if (fullSelection)
            style |= SWT.FULL_SELECTION;
        style |= multi ? SWT.MULTI : SWT.SINGLE;
        if (check)
            style |= SWT.CHECK;
        return style;
    }

    public static Table buildTable(Composite parent, boolean border, boolean fullSelection, boolean multi,
                                   boolean check, boolean headerVisible, boolean linesVisible, boolean themed)
    {
        Table table = new Table(parent, style(border, fullSelection, multi, check));
        table.setHeaderVisible(headerVisible);
        table.setLinesVisible(linesVisible);
        if (themed)
            table.addListener(SWT.EraseItem, new SelectionPainter());
        return table;
    }

    /**
     * The fourth flag gives no style: TREE sets it for the preferences and keymap trees, and
     * TREE_STYLE_DEFAULT for the connection trees, none of which have check boxes.
     */
    public static Tree buildTree(Composite parent, boolean border, boolean fullSelection, boolean multi,
                                 boolean fourth, boolean headerVisible, boolean linesVisible, boolean themed)
    {
        return buildTree(parent, style(border, fullSelection, multi, false), headerVisible, linesVisible, themed);
    }

    private static Tree buildTree(Composite parent, int style, boolean headerVisible, boolean linesVisible, boolean themed)
    {
        Tree tree = new Tree(parent, style);
        tree.setHeaderVisible(headerVisible);
        tree.setLinesVisible(linesVisible);
        if (themed)
            tree.addListener(SWT.EraseItem, new SelectionPainter());
        return tree;
    }

    public static Image toDisabledImage(Image image)
    {
        return WidgetUtils.toDisabledImage(image);
    }

    /**
     * Paints selected rows in the list selection colour over the whole row width, so that the
     * selection looks the same on every platform.
     */
    private static final class SelectionPainter implements Listener
    {
        @Override
        public void handleEvent(Event event)
        {
            if ((event.detail & SWT.SELECTED) == 0)
                return;
            Color old = event.gc.getBackground();
            event.gc.setBackground(event.display.getSystemColor(SWT.COLOR_LIST_SELECTION));
            event.gc.fillRectangle(0, event.y, ((org.eclipse.swt.widgets.Scrollable) event.widget).getClientArea().width, event.height);
            event.gc.setBackground(old);
            event.gc.setForeground(event.display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
            event.detail &= ~SWT.SELECTED;
        }
    }
}
