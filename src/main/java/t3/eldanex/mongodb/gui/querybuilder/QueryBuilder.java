/*
 * A visual query editor widget that turns a parsed MongoDB query into three editable sections
 * (filter, projection and sort) and reports edits back as text through three caller-supplied
 * handlers. setQuery clears the editors, walks the filter, projection and sort documents into
 * clause groups, projection fields and sort fields, and collects any part it cannot show as a
 * problem string. With no problems the editor card is shown and all three handlers are notified;
 * otherwise a problems card lists them. Skip and limit are kept only as numbers and are read back,
 * with the section texts, by hasChanges. Field names for the editors come from collectFields, and
 * instances are reused or registered through the Stateful state mechanism.
 */
package t3.eldanex.mongodb.gui.querybuilder;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.DocsViewContext;
import app.utils.EditionFeature;
import app.utils.Platform;
import app.utils.ToggleState;
import app.utils.uuid.AppContext;
import app.utils.uuid.Preferences;
import app.utils.uuid.PropertyStore;
import t3.utils.state.ArgumentMap;
import t3.utils.state.ComponentState;
import t3.utils.state.Stateful;
import t3.utils.components.ComponentWidget;
import t3.utils.query.model.ParsedQuery;
import app.utils.document.Collection2;
import app.utils.document.Database;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import app.utils.gui.ColorFactory;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.QueryToggleButton;
import t3.utils.widgets.WidgetUtils;
import t3.utils.json.JsonFormatter;
import t3.utils.json.compare.DocumentComparator;
import t3.utils.jsoneditor.JsonParser2;
import t3.utils.jsoneditor.JsonValidationException;
import t3.utils.jsoneditor.Escaper;
import t3.eldanex.mongodb.querybuilder.ClauseGroup;
import t3.eldanex.mongodb.querybuilder.ContainerResizeListener;
import t3.eldanex.mongodb.querybuilder.CriterionPanel;
import t3.eldanex.mongodb.querybuilder.ExpressionClause;
import t3.eldanex.mongodb.querybuilder.ExpressionType;
import t3.eldanex.mongodb.querybuilder.LogicalOperator;
import t3.eldanex.mongodb.querybuilder.ProjectionContainer2;
import t3.eldanex.mongodb.querybuilder.ProjectionMode;
import t3.eldanex.mongodb.querybuilder.QueryBuilderContainer;
import t3.eldanex.mongodb.querybuilder.QueryBuilderEditable;
import t3.eldanex.mongodb.querybuilder.SchemaHolder;
import t3.eldanex.mongodb.querybuilder.SortContainer2;

/**
 * Visual Tree-based Query Builder. 
 */
public final class QueryBuilder extends Composite implements Stateful, ComponentWidget {

	/**
	 * Each handler receives the current text of its section; these three are called only from the
	 * notify methods.
	 */
	private Consumer queryChangeHandler;
	private Consumer projectionChangeHandler;
	private Consumer sortChangeHandler;

	private StackLayout stackLayout;
	private Composite cardContainer;
	private Composite problemsPanel;
	private Label problemLabel;
	private ScrolledComposite editorScroll;
	private Composite editorContent;
	private Composite queryRow;
	private Composite projectionRow;
	private Composite sortRow;

	ClauseGroup queryEditor;
	ProjectionContainer2 projectionEditor;
	SortContainer2 sortEditor;

	QueryToggleButton queryToggle;
	QueryToggleButton projectionToggle;
	QueryToggleButton sortToggle;

	public Runnable runQueryAction;

	public static final int MAX_ITEMS = 100;

	public String[] fieldNames = new String[0];
	public String[] arrayFieldNames = new String[0];
	Map fieldPathMap = new HashMap<>();
	public SchemaHolder schemaHolder;	
	
	/**
	 * Skip and limit are set only by setQuery and are never edited in the widget, so getSkip and
	 * getLimit return the values from the last parsed query, or 0 before any.
	 */
	private int skipValue = 0;
	private int limitValue = 0;

	/**
	 * Cleared by setNotificationsEnabled(false) to silence all three change handlers, for example
	 * while editors are being filled in bulk.
	 */
	private boolean enabled = true;
	
	/**
	 * Theme colour if one is defined, otherwise the system title gradient colour adjusted by 0.275
	 * on Mac and 0.4 elsewhere; shared by every header row, label and toggle shim.
	 */
	private final Color headerBackground = Theme.getColor("vqb-group-header-background", 
			ColorFactory.adjust(getDisplay().getSystemColor(SWT.COLOR_TITLE_BACKGROUND_GRADIENT), Platform.isMac() ? 0.275f : 0.4f));
	/**
	 * Static, so the type-label setting is shared by every QueryBuilder and persisted through the
	 * preferences loaded below.
	 */
	private static boolean showTypeLabel;
	private static Preferences preferences;
	private static DocsViewContext jsonFormatter = new JsonFormatter();
	private static JsonParser2 jsonParser = new JsonParser2();

	static {
		// Load Preferences
		preferences = AppContext.getInstance().getPreferences(QueryBuilder.typeName);
		showTypeLabel = preferences.getBoolean("showTypeLabel", true);
	}

	/**
	 * Reuses an existing instance matched by these arguments when Stateful finds one; only a
	 * freshly built builder is registered with the view's state.
	 */
	public static QueryBuilder create(Composite parent, Consumer<String> queryChangeHandler, Consumer<String> projectionChangeHandler,
			Consumer<String> sortChangeHandler, Runnable runQueryAction) {
		// The keys here must match those read back by the state constructor below; a renamed key
		// would hand that constructor a null handler.
		ArgumentMap argumentMap = new ArgumentMap("parent", parent, "setQueryBase", queryChangeHandler, "setQueryProjection", projectionChangeHandler,
				"setQuerySort", sortChangeHandler, "runQuery", runQueryAction);
		QueryBuilder queryBuilder = (QueryBuilder) Stateful.findInstance(QueryBuilder.class, argumentMap);
		if (queryBuilder == null) {
			queryBuilder = new QueryBuilder(parent, queryChangeHandler, projectionChangeHandler, sortChangeHandler, runQueryAction);
			queryBuilder.registerState();
		}
		return queryBuilder;
	}
	
	// do not call directly. Call QueryBuilder#create()
	private QueryBuilder(Composite parent, Consumer queryChangeHandler, Consumer projectionChangeHandler,
			Consumer sortChangeHandler, Runnable runQueryAction) {
		// Adds a border only when the parent has none, so nested borders are never doubled.
		super(parent, ((parent.getStyle() & SWT.BORDER) == 0) ? SWT.BORDER : SWT.NONE);
		setLayout(GridLayoutBuilder.newLayout().numColumns(1).equalWidth(false).extendedMargins(0, 0, 0, 0)
				.spacing(0, 0).margins(5, 0).build());
		setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());

		this.queryChangeHandler = queryChangeHandler;
		this.projectionChangeHandler = projectionChangeHandler;
		this.sortChangeHandler = sortChangeHandler;
		this.runQueryAction = runQueryAction;

		buildUi();
	}

	/**
	 * The saved state itself is ignored; only the handlers and parent from the argument map are
	 * used, and buildUi starts with empty editors.
	 */
	QueryBuilder(QueryBuilderState state, ArgumentMap argMap) {
		this((Composite) argMap.get("parent"), (Consumer) argMap.get("setQueryBase"),
				(Consumer) argMap.get("setQueryProjection"), (Consumer) argMap.get("setQuerySort"),
				(Runnable) argMap.get("runQuery"));
	}

	/**
	 * Built from the stored component model, which like the saved state gives only the arguments.
	 */
	public QueryBuilder(QueryBuilderContainer model, ArgumentMap argMap) {
		// The model is likewise ignored and construction is delegated with a null state.
		this((QueryBuilderState) null, argMap);
	}

	/**
	 * build up the gui for the Builder.
	 */
	private void buildUi() {
		
		// Two stacked cards share cardContainer: the scrollable editor and the problems panel;
		// showEditor and showProblems pick which one is on top.
		this.stackLayout = new StackLayout();
		cardContainer = new Composite(this, SWT.NONE);
		cardContainer.setLayout(stackLayout);
		cardContainer.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		
		editorScroll = new ScrolledComposite(cardContainer, SWT.V_SCROLL);
		editorScroll.setLayout(GridLayoutBuilder.create().margins(0, 0).build());
		editorScroll.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		editorScroll.setAlwaysShowScrollBars(true);
		editorScroll.setShowFocusedControl(true);
		
		editorContent = new Composite(editorScroll, SWT.NONE);
		editorContent.setLayout(GridLayoutBuilder.create().numColumns(1).equalWidth(true)
				.margins(5, 3).spacing(3, 3).extendedMargins(0, Platform.isMac() ? 13 : 0, 0, 0).build());
		editorContent.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		editorScroll.setContent(editorContent);
		
		// Keeps editorContent sized to the scroll area when it resizes, presumably through
		// resizeContent.
		editorScroll.addControlListener(new ContainerResizeListener(this));
		
		// Each row has a centred label and a toggle in column one and two, with its editor
		// spanning both columns underneath.
		queryRow = new QueryRowComposite(editorContent, SWT.BORDER);
		queryRow.setBackground(headerBackground);
		Label queryLabel = new Label(queryRow, SWT.NONE);
		queryLabel.setAlignment(SWT.CENTER);
		queryLabel.setText("Query");
		queryLabel.setBackground(headerBackground);
		queryLabel.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.CENTER, SWT.CENTER).build());
		// on Windows, shift the toggle down by 6 px
		Composite toggleShim = new Composite(queryRow, SWT.NONE);
		toggleShim.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).build());
		toggleShim.setLayout(GridLayoutBuilder.create().spacing(0, 0).margins(0, 0).numColumns(1)
				.extendedMargins(0, Platform.isWindows() ? 6 : 0, 0, 0).build());
		toggleShim.setBackground(headerBackground);
		queryToggle = new QueryToggleButton(toggleShim);
		queryToggle.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).build());
		queryToggle.setBackground(headerBackground);
		queryToggle.setState(ToggleState.TRUE);
		queryToggle.setToolTipText("Include query criteria");
		// The lambda reads queryEditor only when the toggle changes, so it is fine that the field
		// is assigned after the listener is added.
		queryToggle.addStateListener((ToggleState newState) -> {
			// Turning a section off excludes its criteria and notifies the query handler through the
			// editor's callbacks.
			queryEditor.setIncluded(newState != ToggleState.FALSE);
			queryEditor.getCallbacks().clearValue();
		});
		// The root group of the filter uses AND, matching MongoDB's implicit conjunction of
		// top-level keys.
		queryEditor = ClauseGroup.create(queryRow, null, LogicalOperator.AND, new QueryBuilderListener(this),
				queryToggle);
		queryEditor.setLayoutData(
				GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).span(2, 1).minSize(0, 3).build());

		// Run once after the query row so the content gets a width before the next rows are added;
		// later sizing is left to the resize listener.
		resizeContent();
		
		projectionRow = new QueryRowComposite(editorContent, SWT.BORDER);
		projectionRow.setBackground(headerBackground);
		Label projectionLabel = new Label(projectionRow, SWT.NONE);
		projectionLabel.setAlignment(SWT.CENTER);
		projectionLabel.setText("Projection");
		projectionLabel.setBackground(headerBackground);
		projectionLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		// on Windows, shift the toggle down by 6 px
		toggleShim = new Composite(projectionRow, SWT.NONE);
		toggleShim.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).build());
		toggleShim.setLayout(GridLayoutBuilder.create().spacing(0, 0).margins(0, 0).numColumns(1)
				.extendedMargins(0, Platform.isWindows() ? 6 : 0, 0, 0).build());
		toggleShim.setBackground(headerBackground);
		projectionToggle = new QueryToggleButton(toggleShim);
		projectionToggle.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).build());
		projectionToggle.setBackground(headerBackground);
		projectionToggle.setState(ToggleState.TRUE);
		projectionToggle.setToolTipText("Include projections");
		// As with the query toggle, turning projections off excludes every projection field and
		// then clears the callbacks' value.
		projectionToggle.addStateListener((ToggleState newState) -> {
			projectionEditor.setAllInclude(newState != ToggleState.FALSE);
			projectionEditor.getCallbacks().clearValue();			
		});
		projectionEditor = ProjectionContainer2.create(projectionRow, new QueryBuilderEditable(this), projectionToggle);
		projectionEditor.setLayoutData(
				GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).minSize(0, 3).build());
		
		sortRow = new QueryRowComposite(editorContent, SWT.BORDER);
		sortRow.setBackground(headerBackground);
		Label sortLabel = new Label(sortRow, SWT.NONE);
		sortLabel.setAlignment(SWT.CENTER);
		sortLabel.setText("Sort");
		sortLabel.setBackground(headerBackground);
		sortLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
		// on Windows, shift the toggle down by 6 px
		toggleShim = new Composite(sortRow, SWT.NONE);
		toggleShim.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).build());
		toggleShim.setLayout(GridLayoutBuilder.create().spacing(0, 0).margins(0, 0).numColumns(1)
				.extendedMargins(0, Platform.isWindows() ? 6 : 0, 0, 0).build());
		toggleShim.setBackground(headerBackground);
		sortToggle = new QueryToggleButton(toggleShim);
		sortToggle.setLayoutData(GridDataBuilder.create().align(SWT.CENTER, SWT.CENTER).build());
		sortToggle.setBackground(headerBackground);
		sortToggle.setState(ToggleState.TRUE);
		sortToggle.setToolTipText("Include sort");
		sortToggle.addStateListener((ToggleState newState) -> {
			sortEditor.setAllInclude(newState != ToggleState.FALSE);
			sortEditor.getCallbacks().clearValue();			
		});
		// Sort edits report through SortListener, while projection edits go through
		// QueryBuilderEditable.
		sortEditor = SortContainer2.create(sortRow, new SortListener(this), sortToggle);
		sortEditor.setLayoutData(
				GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).span(2, 1).minSize(0, 3).build());
		
		// Second card, shown by showProblems: an info icon, a fixed message and problemLabel for
		// the list.
		problemsPanel = new Composite(cardContainer, SWT.NONE);
		problemsPanel.setLayout(GridLayoutBuilder.create().margins(8, 8).spacing(16, 16).build());
		problemsPanel.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		Label icon = new Label(problemsPanel, SWT.NONE);
		icon.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.CENTER,SWT.TOP).build());
		icon.setImage(IconFactory.getImage(IconName.Info));
		Label msg = new Label(problemsPanel, SWT.NONE);
		msg.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.CENTER,SWT.TOP).build());
		msg.setText("The current query cannot be represented in the query builder.");
		problemLabel = new Label(problemsPanel, SWT.NONE);
		problemLabel.setLayoutData(GridDataBuilder.create().grab(true, true).align(SWT.BEGINNING,SWT.TOP).build());
		// Starts empty; showProblems fills it.
		problemLabel.setText("");
		
		showEditor();
	}

	/**
	 * Relayout with all descendants so the newly topped card is sized and painted.
	 */
	public void showEditor() {
		this.stackLayout.topControl = editorScroll;
		cardContainer.layout(true, true);
	}

	/**
	 * Shows the problems card even for an empty list, with a blank label. For ["a", "b"] the label
	 * becomes "Problems:\n - a\n - b".
	 */
	public void showProblems(List problems) {
		if (problems.isEmpty()) {
			problemLabel.setText("");
		} else {
			Function<String,String> indent = (str) -> " - " + str;
			problemLabel.setText(
				(String)problems.stream().map(indent)
				.collect(Collectors.joining("\n", "Problems:\n", ""))
			);
		}
		this.stackLayout.topControl = problemsPanel;
		cardContainer.layout(true, true);
	}
	
	/**
	 * Replaces all three editors with the contents of parsedQuery. Parsing is partial: a parse
	 * that records problems leaves whatever it could add in the editors, but shows the problems
	 * card and notifies no handler.
	 */
	public void setQuery(ParsedQuery parsedQuery) {
		final List problems = new LinkedList<>();
		// Redraw is suspended while many widgets are added and restored in finally, so an
		// exception from parsing still leaves the editor repainting.
		queryEditor.setRedraw(false);
		try {
			// Clearing first makes each parse add to empty editors rather than appending to the
			// previous query.
			clear();
			Document query = parsedQuery.getFilter();
			if (query != null) {
				parseQuery(query, problems);
			}
			Document projection = parsedQuery.getProjection();
			if (projection != null) {
				parseProjection(projection, problems);
			}
			Document sort = parsedQuery.getSort();
			if (sort != null) {
				parseSort(sort, problems);
			}
			if (problems.isEmpty()) {
				showEditor();
				notifyQueryChanged();
				notifyProjectionChanged();
				notifySortChanged();
			} else {
				showProblems(problems);
			}
			// Skip and limit are stored whether or not problems were found.
			skipValue = parsedQuery.getSkip();
			limitValue = parsedQuery.getLimit();
		} finally {
			queryEditor.setRedraw(true);
		}
	}

	/**
	 * Fills the root group, then relays it out once after all clauses are added.
	 */
	private void parseQuery(Document query, List problems) {
		parseFilter(queryEditor, query, problems);
		queryEditor.relayout();
	}

	/**
	 * A null element is recorded, for example "Null value at index 1 of " plus the group title,
	 * and the remaining elements are still parsed.
	 */
	private void parseClauses(ClauseGroup criteriaParent, List clauses, List problems) {
		for (int i=0; i < clauses.size(); i++) {
			Document clause = (Document) clauses.get(i);
			if (clause != null) {
				parseFilter(criteriaParent, clause, problems);
			} else {
				problems.add("Null value at index "+i+" of "+criteriaParent.getTitle());
			}						
		}		 
	}
	
	@SuppressWarnings({ "unchecked" })
	private void parseFilter(ClauseGroup criteriaParent, Document query, List problems) {
		for (String key : query.keySet()) {
			Object value = query.get(key);
			// A logical key whose value is not a List falls through to the later branches and ends
			// as an ordinary condition.
			if ("$and".equals(key) && query.get(key) instanceof List) {
				// If an element is not a Document, getDocumentList logs and returns an empty list,
				// so an empty group is added without any problem being recorded.
				List clauses = getDocumentList(query, key);
				ClauseGroup newGroup = criteriaParent.addGroup(LogicalOperator.AND);
				parseClauses(newGroup, clauses, problems);
				newGroup.relayout();
			} else if ("$or".equals(key) && query.get(key) instanceof List) {
				List clauses = getDocumentList(query, key);
				ClauseGroup newGroup = criteriaParent.addGroup(LogicalOperator.OR);
				parseClauses(newGroup, clauses, problems);
				newGroup.relayout();
			} else if ("$nor".equals(key) && query.get(key) instanceof List) {
				List clauses = getDocumentList(query, key);
				ClauseGroup newGroup = criteriaParent.addGroup(LogicalOperator.NOR);
				parseClauses(newGroup, clauses, problems);
				newGroup.relayout();
			} else if (findNestedValue(value, "$elemMatch") != null) {
				Object nestedValue = findNestedValue(value, "$elemMatch");
				if (nestedValue instanceof Document) {
					ClauseGroup newGroup = criteriaParent.addGroup(LogicalOperator.ELEM_MATCH);
					newGroup.setArrayName(key);
					parseFilter(newGroup, (Document) nestedValue, problems);
					newGroup.relayout();
				} else {
					problems.add("Unsupported value of key "+key+" of "+criteriaParent.getTitle());
				}
			} else if (findNestedValue(value, "$not", "$elemMatch") != null) {
				Object nestedValue = findNestedValue(value, "$not", "$elemMatch");
				if (nestedValue instanceof Document) {
					ClauseGroup newGroup = criteriaParent.addGroup(LogicalOperator.NOT_ELEM_MATCH);
					newGroup.setArrayName(key);
					parseFilter(newGroup, (Document) nestedValue, problems);
					newGroup.relayout();
				} else {
					problems.add("Unsupported value of key "+key+" of "+criteriaParent.getTitle());
				}
			} else {
				// do a minimal amount of constraint checking around the $text special documents.
				if ("$text".equals(key)) {
					if (value instanceof Document) {
						Document textValue = (Document)value;
						if (textValue.get("$search") instanceof String) {
							ExpressionClause expressionClause = new ExpressionClause(CriterionPanel.toFieldValue(key, textValue.get("$search")), ExpressionType.TEXT_INDEX_SEARCH);
							try {
								// getBoolean throws ClassCastException when $caseSensitive or
								// $diacriticSensitive is present but not boolean; the clause then
								// falls through to the generic condition below.
								criteriaParent.addFieldCondition(expressionClause, textValue.getString("$search"), 
										textValue.getBoolean("$caseSensitive", false),
										textValue.getBoolean("$diacriticSensitive", false));
								// Skips the generic addCondition below so a well-formed $text
								// document is added once, as a text search clause.
								continue;
							} catch (ClassCastException e) {
								// fall through
							}															
						}
					}
				}
				// Handles plain field criteria and any $text document that failed the checks
				// above; neither flag is set.
				criteriaParent.addCondition(CriterionPanel.parseCriterion(key, value), false, false);
			}
		}
	}

	/**
	 * Document.getList checks each element against Document and throws ClassCastException on a
	 * mismatch; that case is logged and treated as no clauses.
	 */
	private List getDocumentList(Document query, String key) {
		try {
			return query.getList(key, Document.class);
		} catch (ClassCastException cme) {
			Logger.warn(cme, "Could not parse query into Visual Query Builder.");
			return Collections.emptyList();
		}
	}

	/**
	 * Follows names down nested Documents and returns the value under the last name. It returns
	 * null when a non-Document is met before all names are used, and stays null when the last name
	 * is never found.
	 */
	private Object findNestedValue(Object value, String... names) {
		Object result = null;
		int i = 0;
		Object currentValue = value;
		for (String name : names) {
			if (currentValue instanceof Document) {
				Document doc = (Document) currentValue;
				if (doc.containsKey(name)) {
					Object nestedValue = doc.get(name);
					if (i == names.length - 1) {
						result = nestedValue;
					}
					currentValue = nestedValue;
				}
			} else {
				return null;
			}
			i++;
		}
		return result;
	}
	
	/**
	 * A number means include when non-zero and exclude when zero: {a: 1} includes, {b: 0}
	 * excludes. A $slice of a number or a two-number list becomes SLICE; any other document
	 * becomes CUSTOM with the whole value. Values of other kinds, booleans included, are recorded
	 * as problems.
	 */
	private void parseProjection(Document project, List problems) {
		for (String key : project.keySet()) {
			Object value = project.get(key);
			if (value instanceof Number) {
				boolean include = ((Number) value).doubleValue() != 0;
				projectionEditor.insertField(key, include ?  ProjectionMode.INCLUDE : ProjectionMode.EXCLUDE, null, false, false);
			} else if (value instanceof Document) {
				// insertField is called once per subkey, so a document with two subkeys inserts
				// the field twice.
				for (String subkey : ((Document) value).keySet()) {
					if (subkey.equalsIgnoreCase("$slice")) {
						Object slice = ((Document) value).get(subkey);
						if (slice instanceof Number) {
							projectionEditor.insertField(key, ProjectionMode.SLICE, slice, false, false);
						} else if (slice instanceof ArrayList && ((ArrayList<?>) slice).size() == 2) {
							if (((ArrayList<?>) slice).get(0) instanceof Number && ((ArrayList<?>) slice).get(1) instanceof Number) {
								projectionEditor.insertField(key, ProjectionMode.SLICE, slice, false, false);
							} else {
								projectionEditor.insertField(key, ProjectionMode.CUSTOM, value, false, false);
							}
						} else {
							projectionEditor.insertField(key, ProjectionMode.CUSTOM, value, false, false);
						}
					} else {
						projectionEditor.insertField(key, ProjectionMode.CUSTOM, value, false, false);
					}
				}
			} else {
				problems.add("Unsupported projection on '"+key+"'");
			}
		}
		projectionEditor.refreshLayout();
	}

	/**
	 * Only a value equal to 1 sorts ascending; -1, 0 or 2 all give descending, and non-numbers are
	 * recorded as problems.
	 */
	private void parseSort(Document sort, List problems) {
		for (String key : sort.keySet()) {
			Object value = sort.get(key);
			if (value instanceof Number) {
				boolean ascending = ((Number) value).doubleValue() == 1;
				sortEditor.addField(key, ascending, false, false);
			} else {
				problems.add("Unsupported sort on '"+key+"'");
			}
		}
		sortEditor.refreshLayout();	
	}

	/**
	 * For a 400 px wide builder with an enabled 15 px scroll bar, the content is 400 - (2 + 15) =
	 * 383 px wide and as tall as its preferred height.
	 */
	public final void resizeContent() {
		// except on Mac, leave room for the vertical scroll bar when it is enabled
		int sliderWidth = 0;
		// On Mac the bar is left out of the sum and editorContent already has a 13 px right
		// margin.
		if (!Platform.isMac()) {
			if (editorScroll.getVerticalBar().isEnabled()) {
				sliderWidth = editorScroll.getVerticalBar().getSize().x;
			}
		}
		int newWidth = getSize().x - (2 + sliderWidth);
		editorContent.setSize(newWidth, editorContent.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
		editorContent.layout(true, true);
	}
	
	public void setNotificationsEnabled(boolean enable) {
		this.enabled = enable;	
	}

	/**
	 * Sends nothing when the edition lacks the visual query builder feature, when the editor is
	 * gone or disposed, or while notifications are disabled.
	 */
	final void notifyQueryChanged() {
		if (!AppInfo.hasFeature(EditionFeature.VISUAL_QUERY_BUILDER)) {
			return;
		}
		if (WidgetUtils.isNullOrDisposed(queryEditor) || !enabled) {
			return;
		}
		// The handler receives whatever the root group's getTypeName returns; getQueryText returns
		// the same value.
		queryChangeHandler.accept(queryEditor.getTypeName());
	}

	public final void notifyProjectionChanged() {
		if (!AppInfo.hasFeature(EditionFeature.VISUAL_QUERY_BUILDER)) {
			return;
		}
		if (WidgetUtils.isNullOrDisposed(projectionEditor) || !enabled) {
			return;
		}
		projectionChangeHandler.accept(projectionEditor.toExpressionString());
	}

	final void notifySortChanged() {
		if (!AppInfo.hasFeature(EditionFeature.VISUAL_QUERY_BUILDER)) {
			return;
		}
		if (WidgetUtils.isNullOrDisposed(sortEditor) || !enabled) {
			return;
		}
		sortChangeHandler.accept(sortEditor.toExpressionString());
	}
	
	/**
	 * Clears the editors only; skip and limit and the visible card are left as they are.
	 */
	public void clear() {
		queryEditor.clear();
		projectionEditor.clear();
		sortEditor.clear();
		editorContent.layout(true, true);
	}
	
	public void notifyChanged() {
		notifyQueryChanged();
		notifyProjectionChanged();
		notifySortChanged();
	}
	
	/**
	 * Returns "" once the editor is disposed, so callers can read text during teardown.
	 */
	public String getQueryText() {
		if (WidgetUtils.isNullOrDisposed(queryEditor)) {
			return "";
		}
		return queryEditor.getTypeName();
	}

	public String getProjectionText() {
		if (WidgetUtils.isNullOrDisposed(projectionEditor)) {
			return "";
		}
		return projectionEditor.toExpressionString();
	}
	public String getSortText() {
		if (WidgetUtils.isNullOrDisposed(sortEditor)) {
			return "";
		}
		return sortEditor.toExpressionString();
	}
	
	public int getSkip() {
		return skipValue;
	}

	public int getLimit() {
		return limitValue;
	}

	/**
	 * Rebuilds a query from the editors' current texts, skip and limit and compares it with
	 * oldQuery. The filter is always compared; projection and sort are compared as documents only
	 * when both queries have them, and a difference in presence alone also counts as a change.
	 */
	public boolean hasChanges(ParsedQuery oldQuery, String idField, String idFieldSpec) throws JsonValidationException {
		ParsedQuery newQuery = ParsedQuery.of(idField, idFieldSpec)
			.withQueryAndProjection(getQueryText(), getProjectionText())
			.withSort(getSortText())
			.withSkip(getSkip())
			.withLimit(getLimit());
		if (!DocumentComparator.areEqual(newQuery.getFilter(), oldQuery.getFilter()))
			return true;
		if (newQuery.hasProjection() && oldQuery.hasProjection()) {
			if (!DocumentComparator.areEqual(newQuery.getProjection(), oldQuery.getProjection())) {
				return true;
			}
		}
		if (newQuery.hasProjection() != oldQuery.hasProjection())
			return true;
		if (newQuery.hasSort() && oldQuery.hasSort()) {
			if (!DocumentComparator.areEqual(newQuery.getSort(), oldQuery.getSort())) {
				return true;
			}
		}
		if (newQuery.hasSort() != oldQuery.hasSort())
			return true;
		if (oldQuery.getSkip() != newQuery.getSkip()) {
			return true;
		}
		if (oldQuery.getLimit() != newQuery.getLimit()) {
			return true;
		}
		return false;
	}

	public void loadFields(Collection2 collection) {
		collectFields(collection);
	}

	/**
	 * Builds, from the collection's field tree, a sorted distinct list of escaped dotted paths, a
	 * sorted distinct list of array paths, and a map from each field name to its sorted distinct
	 * paths. All three are swapped into the fields only at the end.
	 */
	private void collectFields(Collection2 collection) {
		Map<String, List<DocumentNode>> fieldsByName = collection.getFieldsByName(false);
		Map<String, List<String>> tmpFieldPathMap = new HashMap<>();
		List<String> tmpFieldNames = new ArrayList<>();
		List<String> tmpArrayFieldNames = new ArrayList<>();

		Iterator<String> it = fieldsByName.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			List<DocumentNode> nodes = fieldsByName.get(key);
			List<String> pathList = tmpFieldPathMap.computeIfAbsent(key, (k) -> new ArrayList<>()); 
			for (DocumentNode node : nodes) {

				// Only nodes that are Database instances of array type are added to
				// arrayFieldNames; every node goes into fieldNames.
				if (node instanceof Database && node.getType() == FieldType.ARRAY) {
					tmpArrayFieldNames.add(Escaper.INSTANCE.escape(getFieldPath(node)));
				}

				// stripPrefix removes every occurrence of the key plus a dot, so for key "name"
				// the path "name.first" is stored as "first".
				pathList.add(stripPrefix(key, Escaper.INSTANCE.escape(getFieldPath(node))));
				tmpFieldNames.add(Escaper.INSTANCE.escape(getFieldPath(node)));
			}
			// Duplicates arise when several nodes give the same path; this list replaces the one
			// built by computeIfAbsent above.
			List<String> tmpPathList = pathList.stream().distinct().collect(Collectors.toList());
			Collections.sort(tmpPathList);
			tmpFieldPathMap.replace(key, tmpPathList);
		}
		List<String> distinctArrayFieldNames = tmpArrayFieldNames.stream().distinct()
				.collect(Collectors.toList());
		Collections.sort(distinctArrayFieldNames);
		List<String> distinctFieldNamesList = tmpFieldNames.stream().distinct().collect(Collectors.toList());
		Collections.sort(distinctFieldNamesList);

		arrayFieldNames = distinctArrayFieldNames.toArray(new String[0]);
		fieldNames = distinctFieldNamesList.toArray(new String[0]);
		fieldPathMap = tmpFieldPathMap;
	}

	/**
	 * Joins the names of the nodes on the node's path with dots. An object child whose parent is an array
	 * is skipped, so array element wrappers add no path segment. A node with no parent is skipped
	 * too. An empty path gives "".
	 */
	private String getFieldPath(DocumentNode node) {
		String path = "";
		List<DocumentNode> children = node.getPathNodes();

		// For path nodes root, tags (array), an element object and name, the root is skipped for
		// having no parent and the element for being an object under an array, giving "tags.name".
		for (DocumentNode child : children) {
			FieldType childType = child.getType();
			if (child.getParent() != null) {
				FieldType parentType = child.getParent().getType();
				if (childType == FieldType.OBJECT && parentType == FieldType.ARRAY) {
					continue;
				} else {
					path = path + child.getName() + ".";
				}
			}
		}

		if (!path.isEmpty()) {
			// Drops the trailing dot added after the last name.
			path = path.substring(0, path.length() - 1);
		}

		return path;

	}

	private String stripPrefix(String prefix, String text) {
		// String.replace removes all matches, not only a leading one: for prefix "a", "a.b.a.c"
		// becomes "b.c".
		return text.replace(prefix + ".", "");
	}
	
	public static boolean isShowTypeLabel() {
		return showTypeLabel;
	}
	
	/**
	 * Flips the setting for all builders and writes it straight back to the preferences.
	 */
	public static void toggleShowTypeLabel() {
		showTypeLabel = !showTypeLabel;
		preferences.setBoolean("showTypeLabel", showTypeLabel);
	}
	
	/**
	 * Normalises the JSON with the parser, then formats it with the shared formatter's options;
	 * unparsable input yields a quoted empty JSON string rather than an exception.
	 */
	public static String prettyPrint(String json) {
		String text = "";
		try {
			String normalizedJson = jsonParser.parse(json);
			text = jsonFormatter.getOptions().format(normalizedJson).text;
		} catch (JsonValidationException e) {
			text = "\"\"";
		}
		return text;
	}
	
	/**
	 * Overwrites the list collectFields built; arrayFieldNames and fieldPathMap are left
	 * unchanged.
	 */
	public void setFieldNames(String[] fieldNames) {
		this.fieldNames = fieldNames;
	}

	public ClauseGroup getQueryEditor() {
		return queryEditor;
	}

	public ProjectionContainer2 getProjectionEditor() {
		return projectionEditor;
	}

	public SortContainer2 getSortEditor() {
		return sortEditor;
	}

	private static final String typeName = "QueryBuilder";
	
	
	/**
	 * Returns the stored left and right weights only when both parse as non-negative ints with a
	 * non-zero sum; otherwise the defaults. For "3" and "1" it returns {3, 1}; "0" and "0", "-1"
	 * and "2", or "x" all give {left, right}.
	 */
	public static int[] readWeights(PropertyStore ipc, int left, int right) {
		int[] result = new int[] { left, right };
		if (ipc != null) {
			String leftStr = ipc.get("left_weight");
			String rightStr = ipc.get("right_weight");
			if (!Strings.isNullOrEmpty(leftStr) && !Strings.isNullOrEmpty(rightStr)) {
				try {
					int leftInt = Integer.parseInt(leftStr);
					int rightInt = Integer.parseInt(rightStr);
					if (leftInt >= 0 && rightInt >= 0 && (leftInt+rightInt) != 0) {
						result[0] = leftInt;
						result[1] = rightInt;
					} // else use the provided default
				} catch (NumberFormatException e) {
					// parse failure, use default
				}
			}
		}
		return result;		
	}

	/**
	 * Writes nothing unless exactly two weights are given, which keeps the pair readable by
	 * readWeights.
	 */
	public static void writeWeights(PropertyStore ipc, int[] weights) {
		if (ipc != null && weights != null && weights.length == 2) {
			ipc.setInt("left_weight", weights[0]);
			ipc.setInt("right_weight", weights[1]);
		}		
	}

	/**
	 * Key under which this builder's state is stored within its view's state.
	 */
	public static String getSubordinateStateKey() {
		return "queryBuilder";
	}

	/**
	 * Has the view holding this builder save its state, the builder's included.
	 */
	void registerState() {
		QueryBuilderState.updateView(this);
	}

	/**
	 * Captures the three editors in the order query, projection, sort.
	 */
	public final QueryBuilderState saveState() {
		QueryBuilderState newState = new QueryBuilderState();
		newState.add(queryEditor);
		newState.add(projectionEditor);
		newState.add(sortEditor);
		return newState;
	}

	@Override
	public ComponentState getSubordinateState() {
		return saveState();
	}


}
