/*
 * Wraps a JFace ProjectionViewer in an SWT composite to make a script editor whose features come
 * from a bit mask of FLAG_ constants: rulers, undo, a find/replace bar, word wrap, code folding
 * and bracket helpers. The constructor builds the rulers, viewer, annotation models and painters,
 * installs a document, then adds listeners that route keys through a KeyBindings table and keep
 * undo grouping, current-line highlighting, folding and find matches in step with edits. The
 * current EditorLanguage supplies the viewer configuration, partition scanner and folding
 * strategy. As a FindTarget, it computes match offsets in the document and selects or replaces
 * them for the FindReplaceBar.
 */
package t3.utils.editor.source;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bson.types.ObjectId;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextViewerUndoManager;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPartitionTokenScanner;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.AnnotationPainter;
import org.eclipse.jface.text.source.AnnotationRulerColumn;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.ContentAssistantFacade;
import org.eclipse.jface.text.source.IAnnotationAccess;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.OverviewRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ToolBar;
import org.pmw.tinylog.Logger;

import app.utils.TextUtils;
import app.utils.DocsViewContext;
import t3.utils.editor.EditorLanguage;
import app.utils.uuid.PropertiesSaveListener;
import app.utils.uuid.AppSettings;
import t3.utils.actions.ActionIdBinder;
import t3.utils.actions.CommandId;
import t3.utils.keys.KeyBindings;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.StyleUtils;
import t3.utils.widgets.WidgetUtils;
import app.utils.document.DocumentNode;
import app.utils.gui.ColorFactory;
import app.utils.gui.FindReplaceBar;
import app.utils.gui.FindTarget;
import app.utils.gui.FontKind;
import app.utils.gui.FontUtils;
import app.utils.gui.IndentUtils;
import app.utils.gui.ToggleButton;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.editor.painting.ErrorDrawingStrategy;
import t3.utils.editor.SeparatorDrawingStrategy;
import t3.utils.json.JsonFormatter;
import t3.utils.format.shell.formatter.MegashellFormatter;
import t3.eldanex.gui.onboarding.MessageArea;
import t3.eldanex.gui.onboarding.TabModel;
import t3.eldanex.gui.onboarding.MessageId;
import app.utils.ClipboardUtils;

public class ScriptEditor extends Composite implements FindTarget {
	long revision = 0L;

    public static final String SCRIPT_TYPE = "script";

    /**
     * Annotation type shared by setSeparatorLines, addSeparatorLine and the separator painter set
     * up in the constructor; the painter only draws annotations that carry exactly this type.
     */
    private static final String SEPARATOR_ANNOTATION_TYPE = "t3.annotation.separator.line";

    private static final String ZERO_WIDTH_SPACE = "\u200B";

    /**
     * Each feature flag is a distinct power of two, so callers combine them with | and hasFlag
     * tests one bit; for example FLAG_FIND | FLAG_FOLDING is 4 | 1024 = 1028. Flags named NO_ and
     * FLAG_READ_ONLY turn off something that is present by default, the others turn a feature on.
     */
    public static final int FLAG_READ_ONLY = 1;

    public static final int FLAG_UNDO = 2;

    public static final int FLAG_FIND = 4;

    public static final int FLAG_NO_CLIPBOARD = 8;

    public static final int FLAG_NO_LINE_RULER = 16;

    public static final int FLAG_NO_ANNOTATION_RULER = 32;

    public static final int FLAG_NO_CARET_RULER = 64;

    public static final int FLAG_NO_BRACKET_EXT = 128;

    public static final int FLAG_OVERVIEW_RULER = 256;

    public static final int FLAG_WORD_WRAP = 512;

    public static final int FLAG_FOLDING = 1024;

    /**
     * 1024 * 1024 = 1048576 characters; above this length updateProjection turns folding off, and
     * addFoldingItems compares the text length against the same literal 1048576.
     */
    private final static int MAX_FOLDING_LENGTH = 1024 * 1024;

    final ProjectionViewer viewer;

    /**
     * Top-level annotation model handed to the viewer with each document; error annotations are
     * added here directly, while separatorModel and the projection model are attached to it as
     * child models under keys.
     */
    private final AnnotationModel annotationModel;

    /**
     * Holds only separator annotations, attached to annotationModel under SEPARATOR_MODEL_KEY so
     * the viewer sees them and the separator painter can draw them.
     */
    private final AnnotationModel separatorModel;

    private static final String SEPARATOR_MODEL_KEY = "SEPARATORS";

    private IContentAssistProcessor contentAssistProcessor;

    /**
     * Partition content types given to every FastPartitioner built by createPartitioner; it starts
     * as a single entry and is replaced in configureViewer by the types the viewer configuration
     * reports.
     */
    private String[] contentTypes;

    private IDocument document;

    private EditorExtension extension;

    private SectionHelper sectionHelper;

    private FindReplaceBar findBar;

    /**
     * Model offsets of the matches from the last search, in ascending order because findMatches
     * walks forward; selectMatch and replaceMatch index into it and replaceAll empties it from the
     * end.
     */
    private List matchOffsets = new ArrayList();

    /**
     * Set after the first replacement in replaceAll and cleared when it ends, so matchesChanged
     * skips re-searching a document that each replacement has just altered.
     */
    private boolean replacing = false;

    boolean assistOpen = false;

    final Menu contextMenu;

    /**
     * Current feature bit mask. The constructor may add FLAG_UNDO, and setFlag, setFlags,
     * setEditableState and setUndoEnabled change it later; the ruler, caret-ruler and bracket bits
     * only matter while the constructor runs, while the others are read each time a listener or
     * menu builder runs.
     */
    private int flags;

    private EditorLanguage language;

    /**
     * Language held while activate has switched the editor to NO_LANGUAGE; deactivate restores it
     * and then resets this field to NO_LANGUAGE.
     */
    private EditorLanguage savedLanguage = EditorLanguage.NO_LANGUAGE;

    private final KeyBindings shortcutTable;

    Runnable selectAllHandler;

    private final StyledText textWidget;

    private MegashellFormatter formatter;

    /**
     * Counted keystrokes since the current undo group began; the tenth one closes the group, and
     * undo, redo and endCompoundEdit set it back to zero.
     */
    private int typedCount = 0;

    /**
     * True right after a Delete or Backspace, so a run of deletions stays in one undo group; the
     * next letter, digit, space or other key closes that group.
     */
    private boolean inWordTyping = false;

    /**
     * Holds the selectAllHandler constructor argument; it runs after every select-all command,
     * however the selection itself was made.
     */
    final Runnable selectAllListener;

    /**
     * Host that supplies the word-wrap settings key and is told about wrap changes; when null,
     * word wrap is neither read from nor saved to AppSettings.
     */
    private final JsonEditorHost settings;

    private boolean active;

    /**
     * normalBackground is captured after the theme background is applied; disabledBackground is
     * that colour darkened by 15 through ColorFactory.adjustBrightness, and both are recomputed
     * lazily if either is null.
     */
    private Color normalBackground;

    private Color disabledBackground;

    private final Color highlightColor = Theme.getColor("editor.line-highlight", new RGB(255, 250, 227));

    /**
     * Caret position as 1-based line and column, rewritten by updateCaretPosition on every caret
     * move and read through getLine and getColumn.
     */
    private int line = 1;

    private int column = 1;

    /**
     * 0-based line that currently has the highlight background; -1 until the first caret event, so
     * highlightCurrentLine has no earlier line to restore then.
     */
    private int currentLine = -1;

    private String helpTopic;

    private Color rulerForeground = Theme.getColor("editor.ruler-foreground", Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));

    private Color rulerBackground = Theme.getColor("editor.ruler-background", Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));

    /**
     * Stays null with FLAG_NO_LINE_RULER; the viewer is then created without a vertical ruler and
     * no ruler columns or overview ruler exist.
     */
    private CompositeRuler rulerStack = null;

    private AnnotationRulerColumn errorRuler;

    private LineNumberRuler lineNumberRuler;

    private AnnotationRulerColumn queryRuler;

    protected ToolBar toolBar;

    private final DocsViewContext objectInfo;

    /**
     * Maps regions to document nodes for the JAVA_JSON hover; keys are cast to IRegion and values
     * checked for DocumentNode. While null the hover shows nothing.
     */
    private Map idMap = null;

    private final MessageArea dataView;

    /**
     * Set by every widget modification; replaceText and setTextInternal reset it after their own
     * change, so only later edits count as modifications.
     */
    private boolean modified;

    private ToggleButton collapseItem;

    private ToggleButton expandItem;

    private Runnable onCaretChange;

    private Runnable onCaretLineChange;

    private IDocumentListener documentListener;

    public ScriptEditor(Composite parent, int style, EditorLanguage language, int flags) {
        // Convenience constructor without content assist, select-all handler or host; all the
        // shorter constructors pass null for the parts they omit.
        this(parent, style, language, flags, null, null, null);
    }

    public ScriptEditor(Composite parent, int style, EditorLanguage language, int flags, IContentAssistProcessor contentAssistProcessor) {
        this(parent, style, language, flags, contentAssistProcessor, null, null);
    }

    public ScriptEditor(Composite parent, int style, EditorLanguage language, int flags, JsonEditorHost host) {
        this(parent, style, language, flags, null, null, host);
    }

    public ScriptEditor(Composite parent, int style, EditorLanguage language, int flags, IContentAssistProcessor contentAssistProcessor, Runnable selectAllHandler) {
        this(parent, style, language, flags, contentAssistProcessor, selectAllHandler, null);
    }

    /**
     * Order matters below: flags are fixed before anything reads them, rulers exist before the
     * viewer that takes them, configureViewer sets contentTypes before resetDocument builds a
     * partitioner, and textWidget is read only once the viewer exists.
     */
    public ScriptEditor(Composite parent, int style, EditorLanguage language, int flags, IContentAssistProcessor contentAssistProcessor, Runnable selectAllHandler, JsonEditorHost host) {
        // The style argument is not passed to Composite; only its SWT.BORDER bit is read below to
        // choose margins and border painting.
        super(parent, 0);
        // objectInfo is a JsonFormatter used through the DocsViewContext type; the JAVA_JSON hover
        // calls its describe method for ObjectId values.
        this.objectInfo = new JsonFormatter();
        this.language = language;
        this.flags = flags;
        // find support without FLAG_NO_CLIPBOARD also turns on undo
        if (this.hasFlag(FLAG_FIND) && !this.hasFlag(FLAG_NO_CLIPBOARD)) this.flags = flags | FLAG_UNDO;
        // The handler argument goes into selectAllListener instead, so until setSelectAllHandler
        // is called, select-all uses the widget's own selectAll and then runs that argument.
        this.selectAllHandler = null;

        this.selectAllListener = selectAllHandler;
        this.settings = host;
        this.contentAssistProcessor = contentAssistProcessor;
        this.contentTypes = new String[] { "__dftl_partition_content_type" };
        // Message area used by showMessage and hideMessage, for example for the warning that
        // folding is off for large content.
        this.dataView = new TabModel(this, 0, false);

        // With SWT.BORDER, a one-pixel margin is reserved and a border is painted
        // around the whole composite.
        if ((style & SWT.BORDER) != 0) {
            this.setLayout(GridLayoutBuilder.create()
				.spacing(5, 0)
				.margins(1, 1)
				.build());
            this.addPaintListener(event -> WidgetUtils.drawBorder(event.gc, ScriptEditor.this, true, true, true, true));
        } else {
            this.setLayout(GridLayoutBuilder.create()
				.spacing(5, 0)
				.margins(0, 0)
				.build());
        }

        // findBar stays null without FLAG_FIND, so methods that use it without an isFindEnabled
        // check expect that flag to be set.
        if (this.isFindEnabled()) {
            this.findBar = new FindReplaceBar(this, 0, this);
            this.findBar.setMargins(5, 5, 5, 5);
        }

        Font font = FontUtils.getFontForDisplay(FontKind.EDITOR_FONT, this.getDisplay());

        // The same ActionBar instance serves as the annotation access for the error column, the
        // overview ruler, the error painter and the folding support.
        ActionBar sharedTextColors = new ActionBar();
        OverviewRuler e = null;
        if (this.hasLineRuler()) {
            this.rulerStack = new CompositeRuler();
            this.lineNumberRuler = new LineNumberRuler();
            this.lineNumberRuler.setFont(font);
            this.lineNumberRuler.setForeground(this.rulerForeground);
            this.lineNumberRuler.setBackground(this.rulerBackground);
            this.lineNumberRuler.setCurrentLineForeground(Theme.getColor("editor.ruler-current-line-foreground", Display.getDefault().getSystemColor(SWT.COLOR_BLACK)));
            this.lineNumberRuler.setErrorLineForeground(Theme.getColor("editor.ruler-error-annotation-line-foreground", ColorFactory.getColor(232, 112, 112)));
            this.lineNumberRuler.setErrorCurrentLineForeground(Theme.getColor("editor.ruler-error-annotation-current-line-foreground", ColorFactory.getColor(168, 0, 0)));
            // Error column, 12 pixels wide, that shows only the two annotation types registered on
            // the next lines.
            this.errorRuler = new AnnotationRulerColumn(12, sharedTextColors);
            this.errorRuler.addAnnotationType("editor_error_annotation");
            this.errorRuler.addAnnotationType("query_assist_annotation");
            // Column order from left to right is line numbers, query column, error column; without
            // the annotation ruler only the error column is added, at index 0, and the line-number
            // ruler is configured but never added to the stack.
            int index = 0;

            if (this.hasAnnotationRuler()) {
                this.rulerStack.addDecorator(index++, this.lineNumberRuler);
                this.queryRuler = new AnnotationRulerColumn(3);
                this.rulerStack.addDecorator(index++, this.queryRuler);
            }

            this.rulerStack.addDecorator(index, this.errorRuler);
            // The overview ruler is only built inside the line-ruler branch, so
            // FLAG_OVERVIEW_RULER has no effect together with FLAG_NO_LINE_RULER.
            if (this.hasOverviewRuler()) {
                ISharedTextColors colors = this.createSharedColors();
                e = new OverviewRuler(sharedTextColors, 16, colors);
                e.setUseSaturatedColors(true);
            }
        }

        Composite container = new Composite(this, 0);
        container.setLayoutData(GridDataBuilder.create()
			.grab(true, true).build());
        container.setLayout(GridLayoutBuilder.noMargins().build());

        // The ruler and overview ruler can be null, in which
        // case the viewer has none.
        this.viewer = new ProjectionViewer(container, this.rulerStack, e, true, SWT.V_SCROLL | SWT.H_SCROLL);
        // The theme colour is used for the text background, falling back to the widget's own
        // background when the theme has none.
        this.viewer.getTextWidget().setBackground(Theme.getColor("secondary-background", this.viewer.getTextWidget().getBackground()));
        this.viewer.getTextWidget().setAlwaysShowScrollBars(false);
        this.viewer.getControl().setLayoutData(GridDataBuilder.create()
			.grab(true, true).build());
        // Configuring before resetDocument matters: the configuration sets contentTypes, which the
        // partitioner built in resetDocument needs.
        this.configureViewer(AppSettings.getInstance().getEditorTabWidth());

        this.annotationModel = this.createAnnotationModel(this.viewer, this.rulerStack, e, sharedTextColors);
        // Any annotation change refreshes the line-number ruler, which colours lines that carry
        // error annotations.
        this.annotationModel.addAnnotationModelListener(annotationModel -> refreshLineNumbers());

        this.separatorModel = new AnnotationModel();
        this.annotationModel.addAnnotationModel(SEPARATOR_MODEL_KEY, this.separatorModel);

        // A second painter draws separator annotations with SeparatorDrawingStrategy; the new
        // Object is only a key that ties the separator type to that strategy.
        AnnotationPainter painter = new AnnotationPainter(this.viewer, new AuthSettings(this));
        Object separatorKey = new Object();
        Color separatorColor = Theme.getColor("editor.separator-line", ColorFactory.getColor(SeparatorDrawingStrategy.DEFAULT_COLOR));

        painter.addDrawingStrategy(separatorKey, new SeparatorDrawingStrategy());
        painter.addAnnotationType(SEPARATOR_ANNOTATION_TYPE, separatorKey);
        painter.setAnnotationTypeColor(SEPARATOR_ANNOTATION_TYPE, separatorColor);
        this.viewer.addPainter(painter);

        // Installs an empty document with its partitioner; since viewer is already set, the
        // document is attached together with annotationModel.
        this.resetDocument("");
        this.viewer.setEditable(this.isEditable());
        // The table is built once here, so the isEditable check inside createShortcutTable uses
        // the flags as they are at this point.
        this.shortcutTable = this.createShortcutTable();
        this.textWidget = this.viewer.getTextWidget();

	    textWidget.setData("@@_3T_COMPONENT_ID_@@", "INTELLISHELL_INPUT_CANVAS");

        this.textWidget.setFont(font);

        // Runs before each key changes the text: shortcuts are handled first, then, for keys still
        // allowed that produce a character while undo is on, the code decides whether the current
        // undo group ends before a new one is opened.
        this.textWidget.addVerifyKeyListener(event -> {
            if (ScriptEditor.this.textWidget.isDisposed()) return;
            ScriptEditor.this.handleShortcutKey(event);
            if (event.doit && event.character != 0 && ScriptEditor.this.isUndoEnabled()) {
                ++ScriptEditor.this.typedCount;
                // Every tenth counted key closes the group even in the middle of a word;
                // endCompoundEdit also resets typedCount, so counting restarts from zero.
                if (ScriptEditor.this.typedCount == 10) {
                    ScriptEditor.this.endCompoundEdit();
                } else {
                    // Modifier bits are masked off so that Delete and Backspace are
                    // recognised even while Shift, Ctrl and similar keys are held.
                    int keyCode = event.keyCode & ~SWT.MODIFIER_MASK;
                    boolean pressedBackwards = keyCode == SWT.DEL || keyCode == SWT.BS;
                    // Letters, digits and spaces extend the group. Typing "ab, c" keeps "ab" in
                    // one group; the comma is neither, so the group ends there and ", c" forms the
                    // next one.
                    if (!Character.isLetterOrDigit(event.character) && event.character != ' ') {
                        // Only the first of consecutive Delete or Backspace keys closes the group;
                        // while inWordTyping is true, further deletions join the same group.
                        if (!ScriptEditor.this.inWordTyping || !pressedBackwards) {
                            ScriptEditor.this.endCompoundEdit();
                        }

                        ScriptEditor.this.inWordTyping = pressedBackwards;
                    } else {
                        if (ScriptEditor.this.inWordTyping) {
                            ScriptEditor.this.endCompoundEdit();
                        }

                        ScriptEditor.this.inWordTyping = false;
                    }
                }

                // A compound change is opened after every counted key, whether or not one was just
                // closed, so the following keystrokes join it.
                ScriptEditor.this.beginCompoundEdit();
            }

        });
        // Tab and other traversal keys go to the shortcut table first and then to the find bar;
        // whichever handles the key cancels the traversal.
        this.textWidget.addTraverseListener(event -> {
            if (!ScriptEditor.this.textWidget.isDisposed()) {
                if (event.doit) {
                    if (ScriptEditor.this.shortcutTable.handleTraverse(event.keyCode, event.stateMask)) {
                        event.doit = false;
                    } else if (ScriptEditor.this.isFindEnabled() && ScriptEditor.this.findBar.handleTraverse(event.keyCode, event.stateMask)) {
                        event.doit = false;
                    }
                }

            }
        });
        // Word wrap is only set up when a host with a settings key is present; its starting state
        // is read from AppSettings for that key.
        if (this.hasFlag(FLAG_WORD_WRAP) && settings != null && settings.getSettingsKey() != null) {
            boolean wordWrap = AppSettings.getInstance().isWordWrapEnabled(settings.getSettingsKey());
            this.textWidget.setWordWrap(wordWrap);
            // While wrapping, each modification redraws the whole widget, since a change can
            // reflow the wrapped lines below it.
            this.textWidget.addModifyListener(e1 -> {
                if (ScriptEditor.this.isWordWrap()) {
                    ScriptEditor.this.textWidget.redraw();
                }

            });
        }

        // Folding support installs the projection painter and hover, then turns projection on;
        // updateProjection keeps the fold annotations in step with the text afterwards.
        if (this.hasFlag(FLAG_FOLDING)) {
            ProjectionSupport projectionSupport = new ProjectionSupport(this.viewer, sharedTextColors, this.createSharedColors());
            projectionSupport.setAnnotationPainterDrawingStrategy(new ErrorDrawingStrategy());
            projectionSupport.setHoverControlCreator(shell -> new NodeContentProvider(ScriptEditor.this, shell));
            projectionSupport.install();
            this.viewer.enableProjection();
            // A verify event that an earlier listener cancelled still triggers a folding refresh;
            // accepted edits are handled by the modify listener below, after the text has changed.
            this.textWidget.addVerifyListener(event -> {
                if (!event.doit) {
                    ScriptEditor.this.updateProjection();
                }

            });
            this.textWidget.addModifyListener(model -> ScriptEditor.this.updateProjection());

	        viewer.addTextInputListener(new NoteTreeView(this));

	        // The redraw is deferred to a later UI-thread run, after the projection change has
	        // been applied; it is skipped when the widget is gone and when the selection is the
	        // empty one at offset 0.
	        viewer.getProjectionAnnotationModel().addAnnotationModelListener(model -> {
                WidgetUtils.asyncExec(() -> {
                    if (WidgetUtils.isNullOrDisposed(ScriptEditor.this.textWidget)) return;
                    if (!ScriptEditor.this.textWidget.getSelection().equals(new Point(0, 0))) {
                        ScriptEditor.this.textWidget.redraw();
                    }
                });
            });
        }

        StyleUtils.configureStyledText(this.textWidget);
        if (this.isFindEnabled()) {
            this.textWidget.addTraverseListener(event -> {
                // Escape closes an open find bar and consumes the key
                // so the dialog does not also react.
                if (event.detail == SWT.TRAVERSE_ESCAPE && ScriptEditor.this.findBar.isOpen()) {
                    ScriptEditor.this.findBar.setOpen(false, false);
                    event.doit = false;
                }

            });
        }

        // Applying the current FLAG_UNDO value creates and connects an undo manager with 256
        // levels when undo is enabled.
        this.setUndoEnabled(this.isUndoEnabled());
        this.contextMenu = new Menu(this);
        this.contextMenu.addMenuListener(new OptionsPage(this));
        this.textWidget.setMenu(this.contextMenu);
        // Bracket support is installed unless FLAG_NO_BRACKET_EXT is set; activate and deactivate
        // later remove and reinstall it.
        if (this.hasBracketExtension()) {
            this.extension = new EditorExtension();
            this.extension.install(this);
        }

        if (this.hasCaretRuler()) {
            this.installCaretTracker();
        }

        // Caret line and column are tracked on every caret move, independent of the current-line
        // highlight installed just above.
        this.viewer.getTextWidget().addCaretListener(event -> ScriptEditor.this.updateCaretPosition(event.caretOffset));

	    // Installs a SectionHelper when the auto-complete bracket pairs setting is on.
	    refreshFolding();

	    // Only JAVA_JSON editors get this hover. The first idMap region containing the hovered
	    // offset is looked up, and when its node holds an ObjectId the text comes from
	    // objectInfo.describe; every other case returns null and shows nothing.
	    if (language == EditorLanguage.JAVA_JSON) {
		    new HoverTooltip(viewer.getTextWidget(), 150, 50, (Function<Integer, String>) offset -> {
			    if (idMap == null) return null;

			    final IRegion matchingNode;
			    // Keys are tried in the map's iteration order, so with overlapping regions
			    // whichever comes first in that order wins.
			    matchingNode = (IRegion) idMap
					    .keySet()
					    .stream()
					    .filter(node -> containsOffset((IRegion) node, offset))
					    .findFirst()
					    .orElse(null);
			    ObjectId id = null;

			    Object key = idMap.get(matchingNode);
			    if (key instanceof DocumentNode) {
				    Object nodeValue = ((DocumentNode) key).getValue();
				    if (nodeValue instanceof ObjectId) {
					    id = (ObjectId) nodeValue;
				    }
			    }

			    if (id != null) {
				    try {
					    return objectInfo.describe(id);
				    } catch (Exception ex) {
					    Logger.warn("Unable to get information for ID : " + id);
				    }
			    }

			    return null;
		    });
	    }

        AppSettings appSettings = AppSettings.getInstance();
        PropertiesSaveListener listener = modifiedProperties -> {
            // A save that touches tab width or colour definitions only reconfigures the viewer in
            // this call; font changes and the bracket-pairs setting are handled only when neither
            // of those changed.
            if (!modifiedProperties.contains("editorTabWidth") && !modifiedProperties.contains("editorColorDefinitions")) {
                if (modifiedProperties.contains("editorFontName") || modifiedProperties.contains("editorFontStyle") || modifiedProperties.contains("editorFontHeight")) {
                    if (!ScriptEditor.this.isDisposed()) {
                        Font newFont = FontUtils.getFontForDisplay(FontKind.EDITOR_FONT, Display.getDefault());
                        // With FLAG_NO_LINE_RULER, lineNumberRuler is null here, so it is
                        // only updated when present.
                        if (ScriptEditor.this.lineNumberRuler != null) ScriptEditor.this.lineNumberRuler.setFont(newFont);
                        ScriptEditor.this.viewer.getTextWidget().setFont(newFont);
                        // Relayout of the parent is needed because a new font changes line heights
                        // and the line-number ruler's width.
                        parent.layout(true, true);
                    }
                } else if (modifiedProperties.contains("autoCompleteBracketPairs")) {
                    // Reinstalls or drops the SectionHelper to match the new bracket-pairs
                    // setting.
                    this.refreshFolding();
                }
            } else {
                this.configureViewer(appSettings.getEditorTabWidth());
            }
        };
        appSettings.addSaveListener(listener);
        // Removing the listener on dispose stops AppSettings from calling into a disposed editor.
        this.addDisposeListener(event -> appSettings.removeSaveListener(listener));

        // Pushes the ruler colours onto the error and query columns' controls, which are reachable
        // now that the viewer has been built with the ruler.
        this.setRulerForeground(this.rulerForeground);
        this.setRulerBackground(this.rulerBackground);

        this.normalBackground = this.viewer.getTextWidget().getBackground();
        this.disabledBackground = ColorFactory.adjustBrightness(this.normalBackground, -15);

        // Every modification marks the editor modified, including the one caused by replaceText
        // and setTextInternal; those methods reset the flag after their change.
        this.textWidget.addModifyListener(event -> modified = true);

	    if (this.isFindEnabled()) {
		    // With the find bar open on existing matches, each edit recounts them so its status
		    // follows the changed text.
		    this.addTextModifyListener((ModifyListener) event -> {
			    if (this.findBar.hasMatches()) {
				    this.findBar.updateMatches();
			    }
		    });
	    }

	    // A MEGASHELL formatter is only created when the editor is editable at construction;
	    // formatCode does nothing for MEGASHELL without it.
	    if (isEditable() && this.language == EditorLanguage.MEGASHELL) {
		    this.formatter = new MegashellFormatter();
	    }
    }

    /**
     * The previous SectionHelper is uninstalled before deciding, so this method never leaves two
     * installed; the new one is created only while the bracket-pairs setting is on.
     */
    private void refreshFolding() {
	    if (sectionHelper != null) {
		    sectionHelper.uninstall();
	    }

	    if (AppSettings.getInstance().isAutoCompleteBracketPairs()) {
		    sectionHelper = new SectionHelper();
		    sectionHelper.install(this);
	    }
    }

    public void setIdMap(Map idMap) {
	    this.idMap = idMap;
    }

    /**
     * Half-open test: a region at offset 10 with length 5 covers offsets 10 to 14, so offset 15 is
     * outside.
     */
    private boolean containsOffset(IRegion node, int offset) {
        return offset >= node.getOffset() && offset < node.getOffset() + node.getLength();
    }

    private void refreshLineNumbers() {
        if (this.lineNumberRuler != null)
            this.lineNumberRuler.update();

    }

    public LineNumberRuler getLineNumberRuler() {
        return this.lineNumberRuler;
    }

    private ISharedTextColors createSharedColors() {
        return new SharedColors(this);
    }

    /**
     * Without a ruler stack the model is returned bare and this method installs no error painter.
     * With one, the model also feeds the ruler columns, and error annotations get the squiggle
     * painter and, when present, overview ruler colours.
     */
    private AnnotationModel createAnnotationModel(SourceViewer viewer, CompositeRuler rulerStack, OverviewRuler overviewRuler, IAnnotationAccess annotationAccess) {
        AnnotationModel annotationModel = new AnnotationModel();
        if (rulerStack != null) {
            rulerStack.setModel(annotationModel);
            AnnotationPainter painter = new AnnotationPainter(viewer, annotationAccess);
            painter.addAnnotationType("editor_error_annotation", "editor_error_annotation");
            painter.addDrawingStrategy("editor_error_annotation", this.createErrorStrategy());
            viewer.addPainter(painter);
            Color errorColor = Theme.getColor("editor.error-highlight", ColorFactory.getColor(245, 73, 73));
            Color queryColor = Theme.getColor("editor.line-highlight", this.getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW));
            painter.setAnnotationTypeColor("editor_error_annotation", errorColor);
            if (overviewRuler != null) {
                overviewRuler.addAnnotationType("editor_error_annotation");
                overviewRuler.setAnnotationTypeColor("editor_error_annotation", errorColor);
                // Both annotation types share layer 1 on the overview ruler.
                overviewRuler.setAnnotationTypeLayer("editor_error_annotation", 1);
                overviewRuler.addAnnotationType("query_assist_annotation");
                overviewRuler.setAnnotationTypeColor("query_assist_annotation", queryColor);
                overviewRuler.setAnnotationTypeLayer("query_assist_annotation", 1);
            }
        }

        return annotationModel;
    }

    private AnnotationPainter.IDrawingStrategy createErrorStrategy() {
        // Draws a squiggle under the annotated characters and repaints the text over it; when the
        // painter passes no GC it is clearing, so the range is simply redrawn.
        return (annotation, gc, textWidget, offset, length, color) -> {
            if (gc != null) {
                // A zero-length annotation has no characters to underline.
                if (length < 1) return;
                try {
                    // getTextBounds takes an inclusive end offset, hence offset + length - 1; a
                    // zero width means nothing visible to draw under.
                    Rectangle bounds = textWidget.getTextBounds(offset, offset + length - 1);
                    if (bounds.width == 0) return;
                    int[] polylinePoints = computeSquigglePoints(bounds, length, textWidget.getBaseline(offset), textWidget.getLineHeight(offset));
                    gc.setLineWidth(0);
                    gc.setLineStyle(SWT.LINE_SOLID);
                    gc.setForeground(color);
                    gc.drawPolyline(polylinePoints);
                    String text = textWidget.getTextRange(offset, length);
                    // The characters are drawn again with a transparent background so the squiggle
                    // does not cover them.
                    gc.drawText(text, bounds.x, bounds.y, true);
                } catch (Exception e) {
                }
            } else {
                // Redrawing the range lets the widget repaint it without the squiggle.
                textWidget.redrawRange(offset, length, true);
            }

        };
    }

    /**
     * Builds three points per character, low-high-low, forming a zigzag. With bounds x 10, y 20,
     * width 40, length 4, baseline 12 and line height 16: increment is 10, lowY is 35, highY is
     * min(33, 33) = 33, so the first character gives (10,35), (15,33), (19,35).
     */
    private static int[] computeSquigglePoints(Rectangle bounds, int length, int baseline, int lineHeight) {
        int[] points = new int[6 * length];
        int increment = (int) Math.round((double) bounds.width / (double) length);
        int itemHeight = lineHeight;
        byte yOffset = 0;
        int lowY = bounds.y + itemHeight - 1 - yOffset;
        int highY = bounds.y + baseline + 1 - yOffset;
        // The peak is kept at least 2 pixels above the low line; with baseline 14 and line height
        // 16, highY would be 35 and is clamped to 33.
        highY = Math.min(highY, lowY - 2);

        int pair;
        for(pair = 0; pair < length; ++pair) {
            points[6 * pair] = bounds.x + increment * pair;
            points[6 * pair + 1] = lowY;
            points[6 * pair + 2] = points[6 * pair] + increment / 2;
            points[6 * pair + 3] = highY;
            points[6 * pair + 4] = points[6 * pair] + increment - 1;
            points[6 * pair + 5] = lowY;
        }

        return points;
    }

    /**
     * Any message already shown under the same id is hidden first, so the new text replaces it;
     * redraw is suspended meanwhile to avoid flicker.
     */
    public void showMessage(MessageId messageId, String message) {
        this.setRedraw(false);
        try {
            this.dataView.hideMessage(messageId);
            this.dataView.showMessage(messageId, message);
        } finally {
            this.setRedraw(true);
        }

    }

    public void hideMessage(MessageId messageId) {
        this.dataView.hideMessage(messageId);
    }

    /**
     * Creates a new Document each call, with a partitioner for the current language and
     * contentTypes; the viewer check matters because this can run before viewer is set.
     */
    public void resetDocument(String text) {
        this.document = new Document(text);
        IDocumentPartitioner documentPartitioner = this.createPartitioner();
        if (documentPartitioner != null) {
            documentPartitioner.connect(this.document);
            this.document.setDocumentPartitioner(documentPartitioner);
        }

        if (this.viewer != null) {
            this.viewer.setDocument(this.document, this.annotationModel);
        }

    }

    public void setSelectAllHandler(Runnable handler) {
        this.selectAllHandler = handler;
    }

    /**
     * setLanguage only swaps the field, so this method rebuilds partitions for the current
     * language; the old partitioner is disconnected before the new one is connected.
     */
    public void refreshPartitioner() {
        if (this.document != null) {
            IDocumentPartitioner existingPartitioner = this.document.getDocumentPartitioner();
            if (existingPartitioner != null) {
                existingPartitioner.disconnect();
                this.document.setDocumentPartitioner(null);
            }
            IDocumentPartitioner newPartitioner = this.createPartitioner();
            if (newPartitioner != null) {
                newPartitioner.connect(this.document);
                this.document.setDocumentPartitioner(newPartitioner);
            }

        }
    }

    public EditorLanguage getLanguage() {
        return this.language;
    }

    /**
     * Unconfigure must come first so the viewer drops the old configuration's helpers before the
     * new one is applied; afterwards contentTypes follows the new configuration.
     */
    public void configureViewer(int tabWidth) {
        SourceViewerConfiguration configuration = this.createViewerConfiguration(tabWidth);
        this.viewer.unconfigure();
        this.viewer.configure(configuration);
        this.contentTypes = configuration.getConfiguredContentTypes(this.viewer);
        // Each call adds another completion listener, each removed again when the editor is
        // disposed.
        this.registerCompletionListener();
    }

    private void registerCompletionListener() {
        ContentAssistantFacade facade = this.viewer.getContentAssistantFacade();
        AssistCompletionListener listener = new AssistCompletionListener(this);
        // The facade is null when the configuration provides no content assistant, and then no
        // listener is added.
        if (facade != null) {
            facade.addCompletionListener(listener);
            this.addDisposeListener(event -> facade.removeCompletionListener(listener));
        }

    }

    public boolean isAssistOpen() {
        return this.assistOpen;
    }

    public Color getRulerForeground() {
        return this.rulerForeground;
    }

    /**
     * The colour is stored even without rulers; only the columns that exist get it.
     */
    public void setRulerForeground(Color rulerForeground) {
        this.rulerForeground = rulerForeground;
        if (this.errorRuler != null) {
            this.errorRuler.getControl().setForeground(rulerForeground);
        }

        if (this.lineNumberRuler != null) {
            this.lineNumberRuler.setForeground(rulerForeground);
        }

        if (this.queryRuler != null) {
            this.queryRuler.getControl().setForeground(rulerForeground);
        }

    }

    public Color getRulerBackground() {
        return this.rulerBackground;
    }

    public void setRulerBackground(Color rulerBackground) {
        this.rulerBackground = rulerBackground;
        if (this.errorRuler != null) {
            this.errorRuler.getControl().setBackground(rulerBackground);
        }

        if (this.lineNumberRuler != null) {
            this.lineNumberRuler.setBackground(rulerBackground);
        }

        if (this.queryRuler != null) {
            this.queryRuler.getControl().setBackground(rulerBackground);
        }

    }

    public void addTextFocusListener(FocusListener listener) {
        this.getViewer().getTextWidget().addFocusListener(listener);
    }

    public void addTextModifyListener(ModifyListener listener) {
        this.getViewer().getTextWidget().addModifyListener(listener);
    }

    public void addTextKeyListener(KeyListener listener) {
        this.getViewer().getTextWidget().addKeyListener(listener);
    }

    private void installCaretTracker() {
        this.viewer.getTextWidget().addCaretListener(event -> ScriptEditor.this.highlightCurrentLine(event.caretOffset));
    }

    public void setCaretChangeHandler(Runnable runnable) {
        this.onCaretChange = runnable;
    }

    public void setCaretLineHandler(Runnable runnable) {
        this.onCaretLineChange = runnable;
    }

    public void updateCaretPosition(int position) {
        StyledText widget = this.viewer.getTextWidget();
        int lineNumber = widget.getLineAtOffset(position);
        this.column = position - widget.getOffsetAtLine(lineNumber) + 1;
        this.line = lineNumber + 1;
        if (this.onCaretChange != null) {
            this.onCaretChange.run();
        }

        if (this.onCaretLineChange != null) {
            this.onCaretLineChange.run();
        }

    }

    /**
     * Sums the widths of the three ruler columns that exist; without a ruler stack the result is
     * 0.
     */
    public int getRulerWidth() {
        int totalWidth = 0;
        if (this.rulerStack != null) {
            if (this.errorRuler != null) {
                totalWidth += this.errorRuler.getWidth();
            }

            if (this.lineNumberRuler != null) {
                totalWidth += this.lineNumberRuler.getWidth();
            }

            if (this.queryRuler != null) {
                totalWidth += this.queryRuler.getWidth();
            }
        }

        return totalWidth;
    }

    private void highlightCurrentLine(int caretOffset) {
        StyledText widget = this.viewer.getTextWidget();
        int currentLine = widget.getLineAtOffset(caretOffset);
        if (currentLine != this.currentLine) {
            if (this.currentLine >= 0) {
                try {
                    // setLineBackground throws when the line no longer exists, for instance after
                    // lines were deleted; such failures are ignored.
                    widget.setLineBackground(this.currentLine, 1, widget.getBackground());
                } catch (RuntimeException e) {

                }
            }

            try {
                widget.setLineBackground(currentLine, 1, this.highlightColor);
            } catch (RuntimeException e) {

            }

            if (this.lineNumberRuler != null) {
                this.lineNumberRuler.setCurrentLine(currentLine);
            }
        }

        if (currentLine == 0) {
            try {
                widget.setLineBackground(currentLine, 1, this.highlightColor);
            } catch (RuntimeException e) { }
        }

        this.currentLine = currentLine;
    }

    /**
     * These index methods treat the whole content as one script: no index for any line, offset 0,
     * the full document length and type "script"; clearState keeps nothing to clear.
     */
    public int indexFor(int line) {
        return -1;
    }

    public int offsetFor(int index) {
        return 0;
    }

    public int lengthFor(int index) {
        return this.document.getLength();
    }

    public String getScriptType(int index) {
        return "script";
    }

    public void clearState() {
    }

    public void setForegroundRange(Color color, int start, int end) {
        // The colour setters only change the one attribute on the style ranges found in the span
        // and keep their other attributes.
        this.applyStyleRange(start, end, t -> ((StyleRange) t).foreground = color);
    }

    public void setBackgroundRange(Color color, int start, int end) {
        this.applyStyleRange(start, end, t -> ((StyleRange) t).background = color);
    }

    public void setUnderlineRange(int start, int end) {
        this.applyStyleRange(start, end, t -> {
            // Underlining also forces the normal font style, dropping bold or italic in the span.
            t.underline = true;
            t.fontStyle = SWT.NORMAL;
        });
    }

    public void setFontStyleRange(int style, int start, int end) {
        // Style bits are ORed in, so adding italic to bold text keeps it bold.
        this.applyStyleRange(start, end, t -> t.fontStyle |= style);
    }

    /**
     * getStyleRangeAtOffset throws for offsets outside the text, which is ignored; otherwise the
     * background is removed for one character starting at the range's start.
     */
    public void clearBackgroundAt(StyledText text, int offset) {
        StyleRange range = null;

        try {
            range = text.getStyleRangeAtOffset(offset);
        } catch (IllegalArgumentException e) { }

        if (range != null) {
            range.background = null;
            text.replaceStyleRanges(range.start, 1, new StyleRange[]{ range });
        }

    }

    /**
     * Rejects spans outside the text with a warning: with 10 characters, start 5 and end 12 is
     * ignored. A valid span such as 2 to 8 has length 6; each style range found there is changed
     * by the consumer and written back over the same span.
     */
    private void applyStyleRange(int start, int end, Consumer<StyleRange> method) {
        StyledText textWidget = this.getViewer().getTextWidget();
        int characterCount = textWidget.getCharCount();
        if (start > end || start < 0 || end > characterCount) {
            Logger.warn("Ignoring illegal style range: startOffset=" + start + ", endOffset=" + end + ", contentLength=" + characterCount);
        } else {
            StyleRange[] ranges = textWidget.getStyleRanges(start, end - start, true);

            for (StyleRange range : ranges) {
                method.accept(range);
            }

            textWidget.replaceStyleRanges(start, end - start, ranges);
        }

    }

    /**
     * Updates the read-only flag and the viewer, but not the background colours, unlike
     * setEditableWithColors and setEnabled.
     */
    public void setEditableState(boolean isEditable) {
        this.setFlag(FLAG_READ_ONLY, !isEditable);
        this.viewer.setEditable(isEditable);
    }

    /**
     * The shortcut table has the first say and the find bar the second; either one cancels the key
     * when it handles it.
     */
    private void handleShortcutKey(KeyEvent event) {
        if (event.doit) {
            if (this.shortcutTable.handleKey(event.keyCode, event.stateMask)) {
                event.doit = false;
            } else if (this.isFindEnabled() && this.findBar.handleKey(event.keyCode, event.stateMask)) {
                event.doit = false;
            }
        }

    }

    /**
     * Each entry's enabled state is computed while the menu is built, from the selection,
     * editability and flags at that moment.
     */
    protected Menu buildContextMenu(Menu menu) {
        this.addSelectAllItem(menu);
        this.addCutItem(menu);
        this.addCopyItem(menu, "&Copy");
        this.addPasteItem(menu);
        this.addDuplicateItem(menu);
        this.addDeleteItem(menu);
        if (this.isUndoEnabled()) {
            new MenuItem(menu, SWT.SEPARATOR);
            this.addUndoRedoItems(menu);
        }

        this.addFindItems(menu);
        if (this.getViewer().canDoOperation(ISourceViewer.CONTENTASSIST_PROPOSALS)) {
            new MenuItem(menu, SWT.SEPARATOR);
            this.addAutoCompleteItem(menu);
        }

        if (this.hasFlag(FLAG_WORD_WRAP)) {
            new MenuItem(menu, SWT.SEPARATOR);
            this.addWordWrapItem(menu);
        }

        // Code items appear only for editable JAVA_JSON, MEGASHELL and SQL editors, matching the
        // conditions on the same shortcuts.
        if (this.isEditable() && (this.language == EditorLanguage.JAVA_JSON || this.language == EditorLanguage.MEGASHELL || this.language == EditorLanguage.SQL)) {
            new MenuItem(menu, SWT.SEPARATOR);
            this.addCodeItems(menu);
        }

        this.addFoldingItems(menu);
        return menu;
    }

    public final void addSelectAllItem(Menu menu) {
        ToggleButton selectAllMenuItem = new ToggleButton(menu, SWT.PUSH);
        selectAllMenuItem.addSelectionListener(new SelectAllListener(this));
        selectAllMenuItem.useBlankImage();
        selectAllMenuItem.setText("Select &All");
        ActionIdBinder.bind(selectAllMenuItem, CommandId.GENERAL_SELECT_ALL);
    }

    private void addCutItem(Menu menu) {
        MenuItem cutMenuItem = new ToggleButton(menu, SWT.PUSH);
        cutMenuItem.addSelectionListener(new CutListener(this));
        cutMenuItem.setImage(IconFactory.getImage(IconName.Cut));
        cutMenuItem.setText("C&ut");
        ActionIdBinder.bind(cutMenuItem, CommandId.CODE_EDITORS_CUT);
        // Cut needs both a selection and an editable widget; copy below needs only a selection.
        cutMenuItem.setEnabled(this.hasSelection() && this.viewer.getTextWidget().getEditable());
    }

    /**
     * Collapse and expand start disabled when the text is longer than 1048576 characters;
     * updateProjection later enables or disables them as the length changes.
     */
    public final void addFoldingItems(Menu menu) {
        if (this.hasFlag(FLAG_FOLDING)) {
            new MenuItem(menu, SWT.SEPARATOR);
            this.collapseItem = new ToggleButton(menu, SWT.PUSH);
            this.collapseItem.setText("Collapse all sections");
            this.collapseItem.useBlankImage();
            this.collapseItem.setEnabled(this.getText().length() <= 1048576);
            this.collapseItem.addSelectionListener(new CollapseAllListener(this));
            ActionIdBinder.bind(this.collapseItem, CommandId.CODE_EDITORS_COLLAPSE_ALL);
            this.expandItem = new ToggleButton(menu, SWT.PUSH);
            this.expandItem.setText("Expand all sections");
            this.expandItem.useBlankImage();
            this.expandItem.setEnabled(this.getText().length() <= 1048576);
            this.expandItem.addSelectionListener(new ExpandAllListener(this));
            ActionIdBinder.bind(this.expandItem, CommandId.CODE_EDITORS_EXPAND_ALL);
        }

    }

    public final void addCopyItem(Menu menu, String label) {
        MenuItem copyMenuItem = new ToggleButton(menu, SWT.PUSH);
        copyMenuItem.addSelectionListener(new SecurityLinkListener(this));
        copyMenuItem.setImage(IconFactory.getImage(IconName.Copy));
        copyMenuItem.setText(label);
        ActionIdBinder.bind(copyMenuItem, CommandId.CODE_EDITORS_COPY);
        copyMenuItem.setEnabled(this.hasSelection());
    }

    private void addPasteItem(Menu menu) {
        MenuItem pasteMenuItem = new ToggleButton(menu, SWT.PUSH);
        pasteMenuItem.addSelectionListener(new AlwaysShowAuthDbListener(this));
        pasteMenuItem.setImage(IconFactory.getImage(IconName.Paste));
        pasteMenuItem.setText("&Paste");
        ActionIdBinder.bind(pasteMenuItem, CommandId.CODE_EDITORS_PASTE);
        pasteMenuItem.setEnabled(this.viewer.getTextWidget().getEditable());
    }

    private void addDuplicateItem(Menu menu) {
        ToggleButton duplicateMenuItem = new ToggleButton(menu, SWT.PUSH);
        duplicateMenuItem.addSelectionListener(new DuplicateLineListener(this));
        duplicateMenuItem.setText("&Duplicate Line");
        duplicateMenuItem.useBlankImage();
        ActionIdBinder.bind(duplicateMenuItem, CommandId.CODE_EDITORS_DUPLICATE_LINE);
        duplicateMenuItem.setEnabled(this.viewer.getTextWidget().getEditable());
    }

    private void addDeleteItem(Menu menu) {
        ToggleButton deleteMenuItem = new ToggleButton(menu, SWT.PUSH);
        deleteMenuItem.addSelectionListener(new ManualDbListener(this));
        deleteMenuItem.setText("&Delete Line");
        deleteMenuItem.useBlankImage();
        ActionIdBinder.bind(deleteMenuItem, CommandId.CODE_EDITORS_DELETE_LINE);
        deleteMenuItem.setEnabled(this.viewer.getTextWidget().getEditable());
    }

    private void addUndoRedoItems(Menu menu) {
        MenuItem undoMenuItem = new ToggleButton(menu, SWT.PUSH);
        undoMenuItem.setText("Un&do");
        undoMenuItem.setImage(IconFactory.getImage(IconName.Undo));
        ActionIdBinder.bind(undoMenuItem, CommandId.GENERAL_UNDO);
        // Undo and redo are disabled when no undo manager exists, otherwise they follow whether
        // there is something to undo or redo.
        if (this.getViewer().getUndoManager() == null) undoMenuItem.setEnabled(false);
        else undoMenuItem.setEnabled(this.getViewer().getUndoManager().undoable());

        undoMenuItem.addSelectionListener(new StateMap(this));
        MenuItem redoMenuItem = new ToggleButton(menu, SWT.PUSH);
        redoMenuItem.setText("&Redo");
        redoMenuItem.setImage(IconFactory.getImage(IconName.Redo));
        ActionIdBinder.bind(redoMenuItem, CommandId.GENERAL_REDO);
        if (this.getViewer().getUndoManager() == null) redoMenuItem.setEnabled(false);
        else redoMenuItem.setEnabled(this.getViewer().getUndoManager().redoable());

        redoMenuItem.addSelectionListener(new PasswordRevealListener(this));
    }

    public int getLine() {
        return this.line;
    }

    public int getColumn() {
        return this.column;
    }

    public final void addFindItems(Menu menu) {
        if (this.isFindEnabled()) {
            this.findBar.fillContextMenu(menu);
        }

    }

    private void addAutoCompleteItem(Menu menu) {
        ToggleButton autoCompleteMenuItem = new ToggleButton(menu, SWT.PUSH);
        autoCompleteMenuItem.useBlankImage();
        autoCompleteMenuItem.setText("Open Au&to-Completion");
        ActionIdBinder.bind(autoCompleteMenuItem, CommandId.CODE_EDITORS_OPEN_AUTO_COMPLETION);
        autoCompleteMenuItem.addSelectionListener(new AutoCompleteListener(this));
    }

    private void addWordWrapItem(Menu menu) {
        ToggleButton wordWrapMenuItem = new ToggleButton(menu, SWT.CHECK);
        wordWrapMenuItem.setText("Enable word &wrap");
        wordWrapMenuItem.useBlankImage();
        wordWrapMenuItem.setSelection(this.isWordWrap());
        wordWrapMenuItem.addSelectionListener(new PreferenceContentProvider(this));
    }

    /**
     * The format item only appears for JAVA_JSON and MEGASHELL; comment, indent and unindent are
     * added for every language that reaches this method.
     */
    private void addCodeItems(Menu menu) {
        ToggleButton item;
        if (this.language == EditorLanguage.JAVA_JSON || this.language == EditorLanguage.MEGASHELL) {
            item = new ToggleButton(menu, SWT.PUSH);
            item.setText("&Format code");
            item.useBlankImage();
            ActionIdBinder.bind(item, CommandId.CODE_EDITORS_FORMAT_SCRIPT);
            item.addSelectionListener(new BaseNode(this));
        }

        item = new ToggleButton(menu, SWT.PUSH);
        item.setText("Co&mment code");
        item.useBlankImage();
        ActionIdBinder.bind(item, CommandId.CODE_EDITORS_COMMENT_CODE);
        item.addSelectionListener(new CommentListener(this));
        item = new ToggleButton(menu, SWT.PUSH);
        item.setText("&Indent code");
        item.useBlankImage();
        ActionIdBinder.bind(item, CommandId.CODE_EDITORS_INDENT_CODE);
        item.addSelectionListener(new DetailHeader(this));
        item = new ToggleButton(menu, SWT.PUSH);
        item.setText("U&nindent code");
        item.useBlankImage();
        ActionIdBinder.bind(item, CommandId.CODE_EDITORS_DEDENT_CODE);
        item.addSelectionListener(new KerberosLinkListener(this));
    }

    private boolean isFindEnabled() {
        return this.hasFlag(FLAG_FIND);
    }

    private boolean isUndoEnabled() {
        return this.hasFlag(FLAG_UNDO);
    }

    private boolean hasLineRuler() {
        return !this.hasFlag(FLAG_NO_LINE_RULER);
    }

    private boolean hasAnnotationRuler() {
        return !this.hasFlag(FLAG_NO_ANNOTATION_RULER);
    }

    private boolean hasOverviewRuler() {
        return this.hasFlag(FLAG_OVERVIEW_RULER);
    }

    private boolean hasCaretRuler() {
        return !this.hasFlag(FLAG_NO_CARET_RULER);
    }

    private boolean hasBracketExtension() {
        return !this.hasFlag(FLAG_NO_BRACKET_EXT);
    }

    public void refreshExtension() {
        if (this.extension != null) {
            this.extension.refresh();
        }

    }

    /**
     * Reverses activate: reinstalls the bracket and section helpers and restores the saved
     * language. The active flag makes repeated calls do nothing.
     */
    public void deactivate() {
        if (this.active) {
            this.active = false;
            if (this.extension != null) {
                this.extension.install(this);
            }

            if (this.sectionHelper != null) {
                this.sectionHelper.install(this);
            }

            this.setLanguage(this.savedLanguage);
            this.savedLanguage = EditorLanguage.NO_LANGUAGE;
        }

    }

    /**
     * Removes the bracket and section helpers and switches to NO_LANGUAGE, remembering the current
     * language for deactivate; calling it twice does not overwrite the saved language.
     */
    public void activate() {
        if (!this.active) {
            this.active = true;
            if (this.extension != null) {
                this.extension.uninstall();
            }

            if (this.sectionHelper != null) {
                this.sectionHelper.uninstall();
            }

            this.savedLanguage = this.language;
            this.setLanguage(EditorLanguage.NO_LANGUAGE);
        }

    }

    /**
     * Needs both an undo manager and FLAG_UNDO. After undoing, find matches are recounted and
     * folding is refreshed, since the undone text may change both.
     */
    public void undo() {
        if (this.getViewer().getUndoManager() != null) {
            if (!this.isUndoEnabled()) {
                return;
            }

            if (this.getViewer().getUndoManager().undoable()) {
                this.typedCount = 0;
                this.getViewer().getUndoManager().undo();
            }

            if (this.isFindEnabled() && this.findBar.hasMatches()) {
                this.findBar.updateMatches();
            }
            updateProjection();
        }

    }

    public void redo() {
        if (this.getViewer().getUndoManager() != null) {
            if (!this.isUndoEnabled()) {
                return;
            }

            if (this.getViewer().getUndoManager().redoable()) {
                this.typedCount = 0;
                this.getViewer().getUndoManager().redo();
            }

            if (this.isFindEnabled() && this.findBar.hasMatches()) {
                this.findBar.updateMatches();
            }
            updateProjection();
        }

    }

    /**
     * Expects an undo manager; it fails when undo was never enabled.
     */
    public void resetUndo() {
        this.getViewer().getUndoManager().reset();
        this.typedCount = 0;
    }

    /**
     * Enabling creates and connects a manager with 256 levels, or sets an existing one to 256;
     * disabling disconnects the manager and removes it from the viewer.
     */
    public void setUndoEnabled(boolean enable) {
        this.setFlag(FLAG_UNDO, enable);
        IUndoManager undoManager = this.getViewer().getUndoManager();
        if (this.isUndoEnabled()) {
            if (undoManager == null) {
                TextViewerUndoManager undoViewer = new TextViewerUndoManager(256);
                this.getViewer().setUndoManager(undoViewer);
                undoViewer.connect(this.getViewer());
            } else {
                undoManager.setMaximalUndoLevel(256);
            }

        } else if (undoManager != null) {
            undoManager.disconnect();
            this.getViewer().setUndoManager(null);
        }

    }

    /**
     * Both compound-edit methods expect an undo manager to exist.
     */
    public void beginCompoundEdit() {
        this.getViewer().getUndoManager().beginCompoundChange();
    }

    public void endCompoundEdit() {
        this.getViewer().getUndoManager().endCompoundChange();
        this.typedCount = 0;
    }

    private KeyBindings createShortcutTable() {
        KeyBindings shortcutTable = new KeyBindings();
        // Each command's when condition is a lambda read at the time the shortcut fires, so it
        // follows later flag and language changes.
        shortcutTable.onCommand(CommandId.CODE_EDITORS_OPEN_AUTO_COMPLETION).perform(() -> {
            // Content assist is only run when the configuration
            // installed a content assistant.
            if (ScriptEditor.this.viewer.canDoOperation(ISourceViewer.CONTENTASSIST_PROPOSALS)) {
                ScriptEditor.this.viewer.doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
            }

        });
        shortcutTable.onCommand(CommandId.CODE_EDITORS_SHOW_HELP).perform(ScriptEditor.this::showHelp);
        // A custom handler, when set, replaces the widget's selectAll; selectAllListener then runs
        // in either case.
        shortcutTable.onCommand(CommandId.GENERAL_SELECT_ALL).perform(() -> {
            if (this.selectAllHandler != null) {
                this.selectAllHandler.run();
            } else {
                ScriptEditor.this.viewer.getTextWidget().selectAll();
            }

            if (this.selectAllListener != null) {
                this.selectAllListener.run();
            }

        });
        shortcutTable.onCommand(CommandId.CODE_EDITORS_CUT).perform(() -> {
            StyledText textWidget = ScriptEditor.this.viewer.getTextWidget();
            if (!textWidget.getSelectionText().isEmpty() && textWidget.getEditable()) {
                ScriptEditor.this.cutText(textWidget);
            }

        });
        shortcutTable.onCommand(CommandId.CODE_EDITORS_COPY).perform(() -> {
            StyledText textWidget = ScriptEditor.this.viewer.getTextWidget();
            if (!textWidget.getSelectionText().isEmpty()) {
                ScriptEditor.this.copyText(textWidget);
            }

        });
        shortcutTable.onCommand(CommandId.CODE_EDITORS_PASTE).perform(() -> ScriptEditor.this.pasteText(ScriptEditor.this.viewer.getTextWidget()));
        // Duplicate line is only bound when the editor is editable at construction; delete line is
        // always bound because deleteLine checks editability itself.
        if (this.isEditable()) {
            shortcutTable.onCommand(CommandId.CODE_EDITORS_DUPLICATE_LINE).perform(() -> ScriptEditor.this.duplicateLine(ScriptEditor.this.viewer.getTextWidget()));
        }

        shortcutTable.onCommand(CommandId.CODE_EDITORS_DELETE_LINE).perform(() -> ScriptEditor.this.deleteLine(ScriptEditor.this.viewer.getTextWidget()));
        shortcutTable.onCommand(CommandId.GENERAL_UNDO).when(() -> ScriptEditor.this.isUndoEnabled()).perform(ScriptEditor.this::undo);
        shortcutTable.onCommand(CommandId.GENERAL_REDO).when(() -> ScriptEditor.this.isUndoEnabled()).perform(ScriptEditor.this::redo);
        shortcutTable.onCommand(CommandId.CODE_EDITORS_COLLAPSE_ALL).when(() -> ScriptEditor.this.hasFlag(FLAG_FOLDING)).perform(ScriptEditor.this::collapseAllSections);
        shortcutTable.onCommand(CommandId.CODE_EDITORS_EXPAND_ALL).when(() -> ScriptEditor.this.hasFlag(FLAG_FOLDING)).perform(ScriptEditor.this::expandAllSections);
        shortcutTable.onCommand(CommandId.CODE_EDITORS_FORMAT_SCRIPT).when(() -> ScriptEditor.this.isEditable() && (ScriptEditor.this.language == EditorLanguage.JAVA_JSON || ScriptEditor.this.language == EditorLanguage.MEGASHELL)).perform(ScriptEditor.this::formatCode);
        shortcutTable.onCommand(CommandId.CODE_EDITORS_COMMENT_CODE).when(() -> ScriptEditor.this.isEditable() && (ScriptEditor.this.language == EditorLanguage.JAVA_JSON || ScriptEditor.this.language == EditorLanguage.MEGASHELL || ScriptEditor.this.language == EditorLanguage.SQL)).perform(ScriptEditor.this::commentCode);
        shortcutTable.onCommand(CommandId.CODE_EDITORS_INDENT_CODE).when(() -> ScriptEditor.this.isEditable() && (ScriptEditor.this.language == EditorLanguage.JAVA_JSON || ScriptEditor.this.language == EditorLanguage.MEGASHELL || ScriptEditor.this.language == EditorLanguage.SQL)).perform(ScriptEditor.this::indentCode);
        shortcutTable.onCommand(CommandId.CODE_EDITORS_DEDENT_CODE).when(() -> ScriptEditor.this.isEditable() && (ScriptEditor.this.language == EditorLanguage.JAVA_JSON || ScriptEditor.this.language == EditorLanguage.MEGASHELL || ScriptEditor.this.language == EditorLanguage.SQL)).perform(ScriptEditor.this::dedentCode);
        return shortcutTable;
    }

    public void cutText(StyledText styledText) {
        // Ending the compound edit first makes the cut its own undo step.
        if (this.getViewer().getUndoManager() != null) this.endCompoundEdit();
        // In projection mode, cut goes through the viewer operation
        // so collapsed regions are handled in model coordinates. Redraw is suspended during the
        // cut to avoid flicker.
        if (this.getViewer().isProjectionMode()) {
            try {
                styledText.setRedraw(false);
                this.getViewer().doOperation(ITextOperationTarget.CUT);
            } catch (Exception e) {
                Logger.error(e, "Could not cut text containing collapsable sections");
            } finally {
                styledText.setRedraw(true);
            }

            // After a projection cut that empties the text, folding is refreshed so no stale fold
            // annotations remain; otherwise a redraw repaints the changed area.
            if (Strings.isNullOrEmpty(this.getText())) this.updateProjection();
            else styledText.redraw();
        } else {
            styledText.cut();
        }

    }

    /**
     * While the find bar is open, copy acts on the bar rather than on the editor text; paste below
     * does the same.
     */
    public void copy() {
        if (this.isFindEnabled() && this.findBar.isOpen()) {
            this.findBar.copy();
        } else {
            this.copyText(this.viewer.getTextWidget());
        }

    }

    public void copyText(StyledText styledText) {
        if (this.getViewer().isProjectionMode()) {
            // Going through the viewer, the text under collapsed
            // folds is copied too.
            this.getViewer().doOperation(ITextOperationTarget.COPY);
        } else {
            styledText.copy();
        }

    }

    public void paste() {
        if (this.isFindEnabled() && this.findBar.isOpen()) {
            this.findBar.paste();
        } else {
            this.pasteText(this.viewer.getTextWidget());
        }

    }

    public void pasteText(StyledText styledText) {
        if (this.isEditable()) {
            // Ending the compound edit first makes the paste a separate undo step; this expects an
            // undo manager.
            this.endCompoundEdit();
            if (this.viewer.isProjectionMode()) {
                // Pasting closes the current undo group first, so
                // the paste is its own undo step.
                this.viewer.doOperation(ITextOperationTarget.PASTE);
            } else {
                styledText.paste();
            }

        }
    }

    /**
     * Without a selection, a copy of the caret's line plus '\n' is inserted at that line's start:
     * caret in "foo" of "a\nfoo\n" gives "a\nfoo\nfoo\n". With a selection, insert replaces it
     * with two copies of itself.
     */
    public void duplicateLine(StyledText styledText) {
        if (this.isEditable()) {
            String selectedText = styledText.getSelectionText();
            if (selectedText.isEmpty()) {
                int line = styledText.getLineAtOffset(styledText.getSelectionRange().x);
                styledText.replaceTextRange(styledText.getOffsetAtLine(line), 0, styledText.getLine(line) + '\n');
            } else if (selectedText.charAt(selectedText.length() - 1) == '\n') {
                styledText.insert(selectedText + selectedText);
            } else {
                styledText.insert(selectedText.repeat(2));
            }

        }
    }

    public void deleteLine(StyledText styledText) {
        if (this.isEditable()) {
            int selectedLine = styledText.getLineAtOffset(styledText.getSelectionRange().x);
            int lineStart = styledText.getOffsetAtLine(selectedLine);
            int lineLength = styledText.getLine(selectedLine).length();
            int delimiterLength = styledText.getLineDelimiter().length();
            if (lineStart + lineLength + delimiterLength > styledText.getCharCount()) {
                // A single line with no delimiter after it is cleared from offset 0 without
                // touching any delimiter.
                if (selectedLine == 0) {
                    styledText.replaceTextRange(0, lineLength, "");
                } else {
                    styledText.replaceTextRange(lineStart - delimiterLength, lineLength + delimiterLength, "");
                }
            } else {
                styledText.replaceTextRange(lineStart, lineLength + delimiterLength, "");
            }

        }
    }

    /**
     * Reads the clipboard text and writes it back without zero-width spaces; non-text contents are
     * left alone and failures are only logged.
     */
    public void stripClipboardZeroWidth() {
        try {
            Object contents = ClipboardUtils.getTextObject();
            if (contents instanceof String) {
                ClipboardUtils.copyText(((String) contents).replaceAll("\u200B", ""));
            }
        } catch (Exception e) {
            Logger.error(e, "Can't remove 0-width spaces from clipboard");
        }

    }

    public IDocument getDocument() {
        return this.document;
    }

    public int getTopLine() {
        return this.viewer.getTopIndex();
    }

    public void setTopLine(int line) {
        this.viewer.setTopIndex(line);
    }

    public ProjectionViewer getViewer() {
        return this.viewer;
    }

    public int getLineHeight() {
        return this.viewer.getTextWidget().getLineHeight();
    }

    public boolean hasSelection() {
        return this.viewer.getTextWidget().isTextSelected();
    }

    /**
     * Selects through selectSafely, which avoids splitting a CRLF pair, then scrolls the selection
     * into view.
     */
    public void selectRange(int start, int end) {
        this.selectSafely(start, end);
        this.viewer.getTextWidget().showSelection();
    }

    public int[] getSelectionRanges() {
        return this.viewer.getTextWidget().getSelectionRanges();
    }

    public void setSelectionRanges(int[] ranges) {
        this.viewer.getTextWidget().setSelectionRanges(ranges);
    }

    /**
     * The editor is made read-only while formatting and editable again afterwards; ending the
     * compound edit first keeps earlier typing out of the formatting step.
     */
    public void formatCode() {
        this.setEditableState(false);
        this.endCompoundEdit();
        if (this.language == EditorLanguage.JAVA_JSON) {
            int caretOffset = this.viewer.getTextWidget().getCaretOffset();
            String originalText = this.getText();
            // canUndo false leaves the undo manager connected, so the formatting change is
            // recorded and can be undone.
            this.replaceText(TextEscaper.format(this.getText(), AppSettings.getInstance().getEditorTabWidth()), false);
            this.restoreCaret(originalText, caretOffset);
        } else if (this.language == EditorLanguage.MEGASHELL && formatter != null) {
            formatter.format(this);
        }

        this.setEditableState(true);
    }

    /**
     * Moves the caret by the change in total length, capped at the new length: caret 50 in text of
     * 100 characters that becomes 120 lands at 70. subtractExact throws on int overflow.
     */
    private void restoreCaret(String originalMessage, int initialOffset) {
        int shiftedOffset = Math.min(initialOffset + Math.subtractExact(this.getText().length(), originalMessage.length()), this.getText().length());

        String newText = this.viewer.getTextWidget().getText();
        // Steps back over characters whose Character.getType is 15 so the caret does not stop just
        // after one of them.
        while (shiftedOffset > 0 && Character.getType(newText.charAt(shiftedOffset - 1)) == 15) {
            --shiftedOffset;
        }

        this.viewer.getTextWidget().setCaretOffset(shiftedOffset);
    }

    final void commentCode() {
        // Folds touching the selection are expanded first so the change applies to the hidden
        // lines too. SQL uses "--", JAVA_JSON and MEGASHELL use "//", other languages are left
        // unchanged.
        this.expandSelectedSections();
        switch(this.language) {
            case SQL -> StyleUtils.toggleLineComment(this.textWidget, "--");
            case JAVA_JSON, MEGASHELL -> StyleUtils.toggleLineComment(this.textWidget, "//");
            default -> {
            }
        }

    }

    public void indentCode() {
        // With a selection all selected lines are indented, otherwise only the caret line;
        // dedentCode mirrors this.
        this.expandSelectedSections();
        if (this.hasSelection()) {
            IndentUtils.indentSelection(this.textWidget);
        } else {
            IndentUtils.indentLine(this.textWidget);
        }

    }

    public void dedentCode() {
        this.expandSelectedSections();
        if (this.hasSelection()) {
            IndentUtils.dedentSelection(this.textWidget);
        } else {
            IndentUtils.dedentLine(this.textWidget);
        }

    }

    /**
     * An endpoint that falls between '\r' and '\n' is moved one back: in "ab\r\ncd", start 3
     * becomes 2. Offsets the widget rejects give an empty selection at 0.
     */
    private void selectSafely(int start, int end) {
        String text = this.viewer.getTextWidget().getText();
        if (this.isCrlfAt(text, start)) {
            --start;
        }

        if (this.isCrlfAt(text, end)) {
            --end;
        }

        try {
            this.viewer.getTextWidget().setSelection(start, end);
        } catch (IllegalArgumentException e) {
            this.viewer.getTextWidget().setSelection(0, 0);
        }

    }

    /**
     * True only when index is inside the string, the character there is '\n' and the one before is
     * '\r'; index 0 and the end are never inside a pair.
     */
    private boolean isCrlfAt(String string, int index) {
        if (index > 0 && index < string.length()) {
            return string.charAt(index) == '\n' ? string.charAt(index - 1) == '\r' : false;
        } else {
            return false;
        }
    }

    public Menu getContextMenu() {
        return this.contextMenu;
    }

    /**
     * Also sets the background of every line, which covers the current-line highlight until
     * highlightCurrentLine next changes line.
     */
    public void setEditableWithColors(boolean isEditable) {
        this.getViewer().setEditable(isEditable);
        if (this.normalBackground == null || this.disabledBackground == null) {
            this.normalBackground = this.viewer.getTextWidget().getBackground();
            this.disabledBackground = ColorFactory.adjustBrightness(this.normalBackground, -15);
        }

        this.getViewer().getTextWidget().setBackground(isEditable ? this.normalBackground : this.disabledBackground);
        this.getViewer().getTextWidget().setLineBackground(0, this.getViewer().getTextWidget().getLineCount(), isEditable ? this.normalBackground : this.disabledBackground);
    }

    /**
     * Disabling the composite also makes the viewer read-only and switches to the darker
     * background; enabling reverses both.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        this.getViewer().setEditable(enabled);
        this.applyEnabledColors(enabled);
    }

    public void applyEnabledColors(boolean enabled) {
        if (this.normalBackground == null || this.disabledBackground == null) {
            this.normalBackground = this.viewer.getTextWidget().getBackground();
            this.disabledBackground = ColorFactory.adjustBrightness(this.normalBackground, -15);
        }

        this.getViewer().getTextWidget().setBackground(enabled ? this.normalBackground : this.disabledBackground);
        this.getViewer().getTextWidget().setLineBackground(0, this.getViewer().getTextWidget().getLineCount(), enabled ? this.normalBackground : this.disabledBackground);
    }

    public void setHelpTopic(String helpTopic) {
        this.helpTopic = helpTopic;
    }

    /**
     * The help topic is cleared after opening, so the next call passes null unless setHelpTopic is
     * called again.
     */
    public void showHelp() {
        ApplyScope.open(this.getShell(), this.helpTopic, true);
        this.helpTopic = null;
    }

    public String getText() {
        return this.getDocument().get();
    }

    public void setText(String text) {
        this.replaceText(text, true);
    }

    /**
     * Sets text through the widget after expanding all folds. With canUndo true the undo manager
     * is disconnected during the change so it is not recorded; modified is reset afterwards
     * because the widget's modify event sets it.
     */
    public void replaceText(String text, boolean canUndo) {
        this.expandAllSections();
        IUndoManager undoManager = this.viewer.getUndoManager();
        if (undoManager != null && canUndo) undoManager.disconnect();
        StyledText textWidget = this.viewer.getTextWidget();
        if (textWidget != null) textWidget.setText(text);
        if (undoManager != null && canUndo) undoManager.connect(this.viewer);
        this.modified = false;
    }

    public void focusEditor() {
        if (!WidgetUtils.isNullOrDisposed(this.textWidget)) {
            this.textWidget.setFocus();
        }
    }

    /**
     * Above 1048576 characters projection is turned off and a message is shown. Otherwise existing
     * fold annotations are matched by position with the positions the language's folding strategy
     * computes: unchanged ones keep their collapsed state, vanished ones are expanded and removed,
     * and new positions get new annotations.
     */
    final void updateProjection() {
        if (this.hasFlag(FLAG_FOLDING)) {
            if (this.getText().length() > 1048576) {
                this.getViewer().disableProjection();
                this.setFoldingItemsEnabled(false);
                String size = TextUtils.formatByteSize(Integer.valueOf(MAX_FOLDING_LENGTH));
                this.showMessage(MessageId.SCRIPT_EDITOR_DEGRADES_ON_BIG_DOCUMENT, String.format("The size of the editor content exceeds the limit of %s. Code folding will not be available for the currently displayed content.", size));
            } else {
                this.hideMessage(MessageId.SCRIPT_EDITOR_DEGRADES_ON_BIG_DOCUMENT);
                this.setFoldingItemsEnabled(true);
                this.getViewer().enableProjection();
                ProjectionAnnotationModel projectionModel = this.getViewer().getProjectionAnnotationModel();
                // The projection model is attached to annotationModel only while there is text.
                if (!this.getText().isEmpty()) {
                    this.annotationModel.addAnnotationModel(ProjectionSupport.PROJECTION, projectionModel);
                }

                Map<Position, ProjectionAnnotation> annotations = new HashMap<>();
                projectionModel.getAnnotationIterator().forEachRemaining(annotation -> annotations.put(projectionModel.getPosition(annotation), (ProjectionAnnotation) annotation));
                Set<Position> newPositions = this.language.getCodeFoldingStrategy().computeFoldingPositions(this.getText());
                ProjectionAnnotation[] toExpand = annotations.entrySet().stream().filter(es -> !newPositions.contains(es.getKey())).map(Map.Entry::getValue).toArray(ProjectionAnnotation[]::new);
                // Folds being removed are expanded first, so their text is shown before their
                // annotations go away.
                Arrays.stream(toExpand).forEach(projectionModel::expand);
                projectionModel.modifyAnnotations(toExpand, newPositions.stream().filter(p -> !annotations.containsKey(p)).collect(Collectors.toMap(p -> new FoldKey(this), Function.identity())), null);
            }
        }
    }

    /**
     * Covers the whole text, 0 to its length; nothing happens when projection is off.
     */
    final void expandAllSections() {
        if (this.getViewer().isProjectionMode()) {
            this.getViewer().getProjectionAnnotationModel().expandAll(0, this.getText().length());
        }
    }

    final void collapseAllSections() {
        if (this.getViewer().isProjectionMode()) {
            this.getViewer().getProjectionAnnotationModel().collapseAll(0, this.getText().length());
        }
    }

    /**
     * getSelectedRange returns offset and length, which expandAll takes directly; the selection is
     * set again afterwards since expanding can change it.
     */
    private void expandSelectedSections() {
        ProjectionViewer viewer = this.getViewer();
        if (viewer.isProjectionMode()) {
            Point range = viewer.getSelectedRange();
            viewer.getProjectionAnnotationModel().expandAll(range.x, range.y);
            viewer.setSelectedRange(range.x, range.y);
        }

    }

    /**
     * The items are null until a context menu has been built and may be disposed with an old menu,
     * so both cases are skipped.
     */
    private void setFoldingItemsEnabled(boolean enabled) {
        if (!WidgetUtils.isNullOrDisposed(this.collapseItem)) {
            this.collapseItem.setEnabled(enabled);
        }

        if (!WidgetUtils.isNullOrDisposed(this.expandItem)) {
            this.expandItem.setEnabled(enabled);
        }

    }

    public void setDocumentText(String text) {
        this.setTextInternal(text, true);
    }

    /**
     * Unlike replaceText, sets the text through the document and refreshes folding afterwards;
     * canUndo true disconnects the undo manager during the change, as in replaceText.
     */
    public void setTextInternal(String text, boolean canUndo) {
        this.expandAllSections();
        IUndoManager undoManager = this.viewer.getUndoManager();
        if (undoManager != null && canUndo) {
            undoManager.disconnect();
        }

        this.getDocument().set(text);
        if (undoManager != null && canUndo) {
            undoManager.connect(this.viewer);
        }

        this.updateProjection();
        this.modified = false;
    }

    public void setLanguage(EditorLanguage language) {
        this.language = language;
    }

    /**
     * Replaces all separator annotations in one call: the old ones are removed and each given
     * integer becomes a zero-length Position at that offset. Duplicates give separate annotations
     * because each is a new Annotation.
     */
    public void setSeparatorLines(Collection lines) {
        List old = new LinkedList<>();
        this.separatorModel.getAnnotationIterator().forEachRemaining(old::add);
        Map map = new HashMap();

        for (Integer line : (Collection<Integer>) lines) {
            map.put(new Annotation(SEPARATOR_ANNOTATION_TYPE, false, null), new Position(line));
        }

        Annotation[] annotations = (Annotation[]) old.toArray(new Annotation[0]);
        this.separatorModel.replaceAnnotations(annotations, map);
    }

    /**
     * Adds one separator without removing existing ones.
     */
    public void addSeparatorLine(Integer offset) {
        Annotation annotation = new Annotation(SEPARATOR_ANNOTATION_TYPE, false, null);
        Position position = new Position(offset);
        this.separatorModel.addAnnotation(annotation, position);
    }

    /**
     * Sets or clears one bit: with flags 6, setFlag(FLAG_UNDO, false) leaves 4.
     */
    public void setFlag(int flag, boolean useFlag) {
        if (useFlag) this.flags |= flag;
        else this.flags &= ~flag;
    }

    /**
     * Replaces the whole mask with the OR of the arguments; with no arguments the mask is left
     * unchanged.
     */
    public void setFlags(int... flags) {
        if (flags.length > 0) {
            this.flags = 0;

            for (int flag : flags) {
                this.flags |= flag;
            }

        }
    }

    /**
     * The partition scanner comes from the current language, and the content types from the last
     * configureViewer call.
     */
    public IDocumentPartitioner createPartitioner() {
        IPartitionTokenScanner scanner = this.language.newPartitionScannerInstance(this);
        return new FastPartitioner(scanner, this.contentTypes);
    }

    public SourceViewerConfiguration createViewerConfiguration(int tabSize) {
        return this.language.newViewerConfigurationInstance(this.contentAssistProcessor, this, tabSize);
    }

    public IContentAssistProcessor getContentAssistProcessor() {
        return this.contentAssistProcessor;
    }

    public void setContentAssistProcessor(IContentAssistProcessor contentAssistProcessor) {
        this.contentAssistProcessor = contentAssistProcessor;
    }

    /**
     * True only when every listed bit is set: flags 6 with (2, 4) builds mask 6 and passes, with
     * (2, 8) builds mask 10 and fails since 6 & 10 is 2. With no bits the mask is 0 and the result
     * is true.
     */
    protected static boolean hasFlags(int flags, int... flagsToFind) {
        int mask = 0;

        for (int bit : flagsToFind) {
            mask |= bit;
        }

        return (flags & mask) == mask;
    }

    /**
     * True when any bit of the argument is set in the current mask.
     */
    private boolean hasFlag(int flag) {
        return (this.flags & flag) != 0;
    }

    public boolean isModified() {
        return this.modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * Reports false without FLAG_WORD_WRAP even if the widget wraps.
     */
    public boolean isWordWrap() {
        return this.hasFlag(FLAG_WORD_WRAP) ? this.textWidget.getWordWrap() : false;
    }

    /**
     * Needs a host: the new state is stored under the host's settings key when it has one,
     * settings are saved, and the widget changes only through the host's setWordWrap call.
     */
    public void toggleWordWrap() {
        if (this.hasFlag(FLAG_WORD_WRAP)) {
            boolean newWordWrap = !this.isWordWrap();
            if (settings != null) {
                if (settings.getSettingsKey() != null) {
                    AppSettings.getInstance().setWordWrapEnabled(settings.getSettingsKey(), newWordWrap);
                }

                AppSettings.getInstance().save();
                settings.setWordWrap(newWordWrap);
            }
        }

    }

    public boolean isEditable() {
        return !this.hasFlag(FLAG_READ_ONLY);
    }

    @Override
    public boolean isReplaceAllowed() {
        // Replacing needs an editable editor and no FLAG_NO_CLIPBOARD.
        return this.isEditable() && !this.hasFlag(FLAG_NO_CLIPBOARD);
    }

    @Override
    public void setFindBarOpen(boolean usesearchbar, boolean usecontext) {
        this.findBar.setOpen(usesearchbar, usecontext);
        this.findBar.updateLayout();
    }

    @Override
    public int search(String pattern, boolean caseSensitive, boolean forward) {
        // Stores the offsets for selectMatch and replaceMatch and returns their count.
        this.matchOffsets = this.findMatches(pattern, caseSensitive);
        return this.matchOffsets.size();
    }

    /**
     * Searches forward from offset 0 with plain, not whole-word, text matching and restarts one
     * past each match, so overlapping matches count: "aa" in "aaa" gives offsets 0 and 1. A
     * BadLocationException ends the search with what was found.
     */
    public List findMatches(String pattern, boolean caseSensitive) {
        FindReplaceDocumentAdapter adapter = new FindReplaceDocumentAdapter(this.viewer.getDocument());
        List list = new ArrayList();
        int pos = 0;

        try {
            while (true) {
                if (pos <= -1) {
                    return list;
                }

                IRegion region = adapter.find(pos, pattern, true, caseSensitive, false, false);
                if (region == null) {
                    return list;
                }

                pos = region.getOffset();
                list.add(region.getOffset());
                ++pos;
            }
        } catch (BadLocationException e) {
            Logger.error("Problem finding document", e);
            return list;
        }
    }

    @Override
    public void refreshMatches() {
        if (this.findBar.hasMatches()) {
            this.findBar.updateMatches();
        }

    }

    /**
     * Only succeeds when the stored offsets still match a fresh search. The match is exposed in
     * case it lies inside a collapsed fold, its model offset converted to a widget offset, and the
     * pattern found and selected from there; it must be found at exactly that offset.
     */
    @Override
    public boolean selectMatch(int index) {
        if (this.matchOffsets != null && !this.matchesChanged() && this.matchOffsets.size() != 0 && index < this.matchOffsets.size()) {
            String pattern = this.findBar.getSearchText();
            int modelOffset = (int) this.matchOffsets.get(index);
            this.viewer.exposeModelRange(new Region(modelOffset, pattern.length()));
            int widgetOffset = this.viewer.modelOffset2WidgetOffset(modelOffset);
            int realOffset = this.viewer.getFindReplaceTarget().findAndSelect(widgetOffset, pattern, true, this.findBar.isCaseSensitive(), false);
            return widgetOffset == realOffset;
        } else {
            return false;
        }
    }

    /**
     * Re-runs the search and compares counts and offsets one by one; while replaceAll is running
     * the comparison is skipped and reports no change.
     */
    private boolean matchesChanged() {
        if (this.replacing) {
            return false;
        } else {
            List matches = this.findMatches(this.findBar.getSearchText(), this.findBar.isCaseSensitive());
            if (matches.size() != this.matchOffsets.size()) {
                return true;
            } else {
                for (int i = 0; i < matches.size(); ++i) {
                    if ((int) matches.get(i) != (int) this.matchOffsets.get(i)) {
                        return true;
                    }
                }

                return false;
            }
        }
    }

    @Override
    public void clearSelection() {
        this.viewer.setSelectedRange(this.viewer.getSelectedRange().x, 0);
    }

    @Override
    public void updateStatus() {
        this.findBar.updateStatus();
    }

    @Override
    public void clearStatus() {
        this.findBar.clearStatus();
    }

    @Override
    public boolean hasMatches() {
        return this.findBar.hasMatches();
    }

    /**
     * After selectMatch succeeds, the selection must start at the stored offset; it is then reset
     * to exactly the pattern length before the replacement goes through the viewer's find/replace
     * target.
     */
    @Override
    public void replaceMatch(int index, String replaceString) {
        if (this.selectMatch(index)) {
            int offset = this.viewer.getTextWidget().getSelection().x;
            Integer matchOffset = (Integer) this.matchOffsets.get(index);
            if (matchOffset < 0) return;
            if (offset != matchOffset) return;
            this.viewer.getTextWidget().setSelection(matchOffset, matchOffset + this.findBar.getSearchText().length());
            this.viewer.getFindReplaceTarget().replaceSelection(replaceString);
        }

    }

    @Override
    public void replaceAll(String replaceString) {
        // The whole pass is one compound change, so a single undo reverts all replacements.
        this.viewer.getUndoManager().beginCompoundChange();

        // Works from the last match back so earlier offsets stay valid: with matches at 5 and 20,
        // replacing at 20 first leaves offset 5 unchanged.
        for (int i = this.matchOffsets.size() - 1; i > -1; --i) {
            this.replaceMatch(i, replaceString);
            this.matchOffsets.remove(i);
            // From here on matchesChanged skips its check, since each replacement has altered the
            // text it would compare against.
            this.replacing = true;
        }

        this.viewer.getUndoManager().endCompoundChange();
        this.replacing = false;
        this.findBar.updateStatus();
    }

    @Override
    public String getSelectedText() {
        return this.viewer.getTextWidget().getSelectionText();
    }

    @Override
    public void fillContextMenu(Menu contextMenu) {
        if (this.isFindEnabled()) {
            this.findBar.fillContextMenu(contextMenu);
        }

    }

    @Override
    public void setFindState(boolean isEnabled) {
    }

    @Override
    public boolean isTargetDisposed() {
        return this.isDisposed();
    }

    @Override
    public boolean isFindBarOpen() {
        return this.findBar.isOpen();
    }

    @Override
    public void focusTarget() {
        this.focusEditor();
    }

}
