/*
 * An SWT composite that shows one page of documents in three stacked result views (tree, table and
 * JSON) and keeps one of them on top through a StackLayout. One of the init methods must run
 * first, because it builds the views and most other methods use them without checking. Document
 * changes always go to the tree and table, but reach the JSON view only while it is on top;
 * showJson loads the current document when it is raised. Queries for selection, items, counts and
 * the view model go to whichever view is on top. Each real switch of views makes the session
 * update its paging items and react to the selection change, then runs the registered switch
 * actions.
 */
package app.utils.docsview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.pmw.tinylog.Logger;

import t3.eldanex.gui.format.FormatSelection;
import t3.eldanex.gui.onboarding.ViewDecoration;
import t3.utils.docsview.ContextMenuState;
import t3.utils.docsview.DocsViewBase;
import app.utils.DocsViewContext;
import app.utils.document.ArrayDocument;
import app.utils.document.Collection2;
import app.utils.document.DocumentList;
import app.utils.document.DocumentNode;
import t3.utils.export.ExportFormat;
import app.utils.gui.FindTarget;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetUtils;
import app.utils.uuid.ViewType;

public class CollectionResultsPanel extends Composite
{

	/**
	 * Context handed to every view at creation; this panel itself only passes it on.
	 */
	protected DocsViewContext context;

	/**
	 * setSession replaces only this field; views that already exist were built with the value held
	 * when buildViews ran.
	 */
	protected DocsSession session;
	protected KeyBuilder settingsScope;

	protected Composite contentArea = null;
	protected StackLayout stackLayout = null;


	/**
	 * Null until setDocument is called; isLoaded, showJson, refreshNode and expandDefault test it
	 * before use.
	 */
	protected DocumentList document = null;

	protected TreeDocsView treeView;
	protected TableDocsView tableView;
	protected JsonDocsView jsonView;
	
	/**
	 * Copy of the allowDirectEdit flag from the last buildViews call; initWithFormat and initTree
	 * always pass true.
	 */
	private boolean tableMode;

	protected FocusListener focusListener = null;

	/**
	 * At most one marker per ViewDecoration key; addDecoration creates it lazily and
	 * removeDecoration disposes and drops it.
	 */
	private final Map<ViewDecoration, ControlDecoration> decorations = new HashMap<>();

	
	/**
	 * Skips a view that is not created yet or is already disposed, so this works before init and
	 * after disposal; the JSON view is not told.
	 */
	public void setActive(boolean output) {
		TableDocsView table = getTableView();
		if (WidgetUtils.isNullOrDisposed(table) == false) {
			table.setTableActive(output);
		}
		TreeDocsView tree = getTreeView();
		if (WidgetUtils.isNullOrDisposed(tree) == false) {
			tree.setTreeActive(output);
		}
	}

	// run after every switch of the visible result view
	private List<Runnable> switchActions = new LinkedList<>();
	
	/**
	 * Actions run in the order they were added, only after a switch that really changes the top
	 * view; nothing removes them.
	 */
	public	void	addSwitchAction( Runnable action ) {
		switchActions.add( action);
	}

	/**
	 * Only stores its arguments; no child control exists until initWithFormat, initTree or
	 * initTable calls buildViews.
	 */
	public CollectionResultsPanel(Composite parent, KeyBuilder settingsScope, DocsSession session, DocsViewContext context){
		super(parent, SWT.NONE);

		this.session = session;
		this.settingsScope = settingsScope;
		this.context = context;
	}

	/**
	 * Build the base gui (the layout, the controls and child components).
	 */
	private void buildViews(boolean includeEditable, boolean allowSorting, boolean allowDirectEdit, boolean allowPagination, ViewType viewType){

		//setup layout
		this.setLayout(GridLayoutBuilder.create().build());

		//content area
		this.contentArea = new Composite(this, SWT.NONE);
		// SWT.FILL fills the cell in both directions, so with grab the content area takes all
		// space in this panel.
		this.contentArea.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).span(1, 1).grab(true, true).build());
		// StackLayout gives every child the full area but shows only topControl, so a switch just
		// changes topControl and lays out again.
		this.stackLayout = new StackLayout();
		this.contentArea.setLayout(this.stackLayout);

		//setup the 3 result views
		this.treeView = createTreeView(this.contentArea, includeEditable, allowSorting, allowPagination);
		
		// Recorded before the table is built, so isTableMode reports what the table was created
		// with.
		this.tableMode = allowDirectEdit;
		this.tableView = createTableView(this.contentArea, includeEditable, allowSorting, allowDirectEdit, allowPagination);
		
		this.jsonView = createJsonView(this.contentArea);

		// The tree's and the table's context menu, which the documents view fills each time it opens.
		if (this.session instanceof DocsViewBase frame) {
			// Runs only when the session is a DocsViewBase; each control gets its own Menu, and
			// the same menu is set on its parent so a right-click on the surrounding area opens it
			// too.
			for (Control view : List.of(this.treeView.control, this.tableView.control)) {
				Menu menu = new Menu(view);
				view.setMenu(menu);
				view.getParent().setMenu(menu);
				menu.addMenuListener(new MenuPopulateListener(frame));
			}
		}
		
		// Patch with correct component ids
		this.treeView.getTree().setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_RESULTS_TREE_VIEW_TREE" );
		this.jsonView.getEditor().getViewer().getTextWidget().setData("@@_3T_COMPONENT_ID_@@", "COLLECTION_VIEW_RESULTS_JSON_VIEW_EDITOR" );

		//setup initial result view
		switch (viewType){
		// Any view type not matched here, as well as TREE_VIEW, starts on the tree.
		case TABLE_VIEW:
			this.stackLayout.topControl = this.tableView;
			break;
		case JSON_VIEW:
			this.stackLayout.topControl = this.jsonView;
			break;
		case TREE_VIEW:
		default:
			this.stackLayout.topControl = this.treeView;
			break;
		}
	}

	/**
	 * Always allows direct editing in the table, then hands the export format to the JSON view.
	 */
	public void initWithFormat(boolean includeEditable, boolean allowSorting, boolean allowPagination, ViewType viewType, ExportFormat format){
		buildViews(includeEditable, allowSorting, true, allowPagination, viewType);

		//apply the specified format to the json view
		this.jsonView.setExportFormat(format);
		// Only the pure multiline format also forces the pure-JSON format selection; other formats
		// leave the selection as it was.
		if (format == ExportFormat.JSON_PURE_MULTILINE) {
			// ensure pure json format is used
			updateFormat(FormatSelection.PURE_JSON_FORMAT_SELECTED, JsonDocsView.PURE_JSON_FORMAT_TYPE);
		}

		Logger.debug("init with " + format);
	}

	public void initTree(boolean includeEditable, boolean allowSorting, boolean allowPagination){
		buildViews(includeEditable, allowSorting, true, allowPagination, ViewType.TREE_VIEW);
	}

	/**
	 * Starts on the tree view, like initTree; it differs only in letting the caller choose direct
	 * editing.
	 */
	public void initTable(boolean includeEditable, boolean allowSorting, boolean allowPagination, boolean allowDirectEdit){
		buildViews(includeEditable, allowSorting, allowDirectEdit, allowPagination, ViewType.TREE_VIEW);
	}

	/**
	 * Overrides without calling super, so only the three views change state while the panel
	 * composite keeps its own.
	 */
	@Override
	public void setEnabled(boolean enabled){
		this.treeView.setEnabled(enabled);
		this.tableView.setEnabled(enabled);
		this.jsonView.setEnabled(enabled);
	}

	/**
	 * Overridable factory; it sets the field and returns it, and buildViews assigns the same
	 * object again.
	 */
	protected TreeDocsView createTreeView(Composite parent, boolean includeEditable, boolean allowSorting, boolean allowPagination){
		this.treeView = new TreeDocsView(parent, this.settingsScope, this.session, this.context, includeEditable, allowSorting, allowPagination);
		return this.treeView;
	}
	

	protected TableDocsView createTableView(Composite parent, boolean includeEditable, boolean allowSorting, boolean allowDirectEdit, boolean allowPagination){
		this.tableView = new TableDocsView(parent, this.settingsScope, this.session, this.context, includeEditable, allowSorting, allowDirectEdit, allowPagination);
		return this.tableView;
	}

	/**
	 * Unlike the other two factories this one does not set the field; buildViews stores the
	 * returned view.
	 */
	protected JsonDocsView createJsonView(Composite parent){
		JsonDocsView view = new JsonDocsView(parent, SWT.NONE, this.session, this.context);
		return view;
	}

	public DocsSession getSession() {
		return this.session;
	}

	public void setSession(DocsSession session) {
		this.session = session;
	}

	public DocumentList getDocument(){
		return this.document;
	}
	


	/**
	 * The listener is also stored so it can be read later; all three views must already exist.
	 */
	public void setFocusListener(FocusListener focusListener){
		this.focusListener = focusListener;
		this.treeView.setFocusListener(focusListener);
		this.tableView.setFocusListener(focusListener);
		this.jsonView.setFocusListener(focusListener);
	}

	/**
	 * The tree always gets the whole list, while the table gets either the list or, when the first
	 * item is an ArrayDocument, only that page. For example, a list whose item 0 is an
	 * ArrayDocument fills the table from that page alone.
	 */
	public void setDocument(DocumentList document){
		this.document = document;
		this.treeView.setDocument(this.document);
		// An empty page (a query that matched nothing) has no first item.
		if(document.size() > 0 && document.getItem(0) instanceof ArrayDocument) {
			// special mode: populate the table from the archive page
			ArrayDocument page = (ArrayDocument)document.getItem(0);
			this.tableView.setArchivePage(page);
		}
		else {
			// usual mode
			this.tableView.setDocument(document);
		}

		// A hidden JSON view is not updated here; showJson loads the document when the view is
		// raised.
		if(isJsonActive()){
			this.jsonView.setDocument(this.document, false);
		}
	}
	
	public void selectNode( DocumentNode node) {
		tableView.selectNode(node);
	}

	public TreeDocsView getTreeView(){
		return this.treeView;
	}

	public TableDocsView getTableView(){
		return this.tableView;
	}

	public JsonDocsView getJsonView(){
		return this.jsonView;
	}

	/**
	 * A disposed view never counts as active, even if it is still the StackLayout's topControl.
	 */
	public boolean isTreeActive(){
		if(this.treeView.isDisposed()) //is disposed?
			return false;
		return this.stackLayout.topControl == this.treeView;
	}

	public boolean isTableActive(){
		if(this.tableView.isDisposed()) //is disposed?
			return false;
		return this.stackLayout.topControl == this.tableView;
	}

	public boolean isJsonActive(){
		if(this.jsonView.isDisposed()) //is disposed?
			return false;
		return this.stackLayout.topControl == this.jsonView;
	}
	
	/**
	 * Runs every switch action in turn; an exception from one stops the actions after it.
	 */
	private void ensure()	{
		
		switchActions.forEach(Runnable::run);
		
	}

	/**
	 * Does nothing when the tree is already on top. Otherwise it gives the tree focus, lays the
	 * area out again with cached sizes flushed, and tells the session, because selection queries
	 * on this panel now answer from the tree.
	 */
	public void showTree(){
		if(isTreeActive())
			return;
		
		this.stackLayout.topControl = this.treeView;
		this.treeView.getTree().setFocus();
		this.contentArea.layout(true);
		
		this.session.updatePagingItems();
		this.session.onSelectionChanged();
		
		ensure();
	}

	public void showTable(){
		if(isTableActive())
			return;
				
		this.stackLayout.topControl = this.tableView;
		this.contentArea.layout(true);

		this.session.updatePagingItems();
		this.session.onSelectionChanged();
		ensure();

	}

	/**
	 * The JSON view gets the document before it is raised, since setDocument and replaceDocument
	 * skip it while it is hidden.
	 */
	public void showJson(){
		if(isJsonActive())
			return;
		
		if( this.document != null) {
			this.jsonView.setDocument(this.document, true);
		}
		this.stackLayout.topControl = this.jsonView;
		this.contentArea.layout(true);

		this.session.updatePagingItems();
		this.session.onSelectionChanged();
		
		ensure();
	}

	/**
	 * Null when no view is on top or the top view is disposed.
	 */
	public final @Nullable ActiveViewKind getActiveViewKind() {
		if (isTreeActive()) {
			return ActiveViewKind.TREE;
		}else if (isTableActive()) {
			return ActiveViewKind.TABLE;
		}else if(isJsonActive()) {
			return ActiveViewKind.JSON;
		}
		return null;
	}
	
	/**
	 * The result view on top, or null before the views are built.
	 */
	public @Nullable Control getActiveView() {
		return this.stackLayout == null ? null : this.stackLayout.topControl;
	}

	/**
	 * The tree and table views act as find targets themselves; for the JSON view the target is its
	 * editor.
	 */
	public @Nullable FindTarget getActivePanel()
	{
		if (isTreeActive()) {
			return treeView;
		}else if (isTableActive()) {
			return tableView;
		}else if(isJsonActive()) {
			return jsonView.getEditor();
		}
		return null;
	}
	
	/**
	 * Expansion is reset first, and a request to expand is turned into false when the target
	 * cannot expand; for example true on such a target leaves it collapsed.
	 */
	public void setExpanded(boolean expanded)
	{
		FindTarget active = getActivePanel();
		if (active != null) {
			active.resetExpansion();
			expanded = expanded && active.canExpand();
			active.setExpandedState(expanded);
		}
	}
	
	/**
	 * Replaces the specified oldDoc with the specified newDoc.
	 */
	public void replaceDocument(Collection2 oldDoc, Collection2 newDoc){
		// When the old document is not in the list, the user is warned and no view or list entry
		// changes.
		int found = this.document.indexOf(oldDoc);
		if (found < 0) {
			Dialogs.showWarning(this.getShell(), "Refresh View", "Couldn't find previously read document to refresh.\nConsider manually refreshing the current view to see updates.");
			return;
		}
		Logger.debug("Replacing document at " + found);
		// The list entry is replaced before the views are told, so each view sees the new list
		// content.
		this.document.set(found, newDoc);
		this.treeView.replaceDocument(oldDoc, newDoc);
		this.tableView.updateDocument(newDoc);
		if(isJsonActive()){
			this.jsonView.updateDocument(this.document, newDoc);
		}
	}

	/**
	 * Only the tree and table drop the node; the JSON view reloads when it is next raised or
	 * refreshed.
	 */
	public void removeNode(DocumentNode node){
		this.treeView.removeNode(node);
		this.tableView.removeNode(node);
	}
	
	
	public void updateNode(DocumentNode node, NodeUpdate udpate) {
		this.treeView.updateNode(node);
		this.tableView.updateNode(node, udpate);
	}
	
	/**
	 * A null doc still makes the JSON view reload, but nothing is revealed.
	 */
	public void refreshDocument(Collection2 doc)
	{
		this.treeView.refreshDocument(doc);
		this.tableView.refreshDocument(doc);

		if(isJsonActive()){
			this.jsonView.setDocument(this.document, true);
			if (doc != null) {
				this.jsonView.revealDocument(doc);
			}
		}
	}

	/**
	 * Null while the JSON view is on top; getSelectedElement also asks the JSON view.
	 */
	public @Nullable DocumentNode getSelectedNode() {
		if(isTreeActive()){
			return this.treeView.getSelectedNode();
		}else if (isTableActive()) {
			return this.tableView.getSelectedNode();
		}
		return null; //null for json view
	}

	/**
	 * Raw list from the active view, or a new empty list when no view is active.
	 */
	public List getSelectedItems(){
		if(isTreeActive()){
			return this.treeView.getSelectedItems();
		}else if (isTableActive()) {
			return this.tableView.getSelectedItems();
		}else if(isJsonActive()){
			return this.jsonView.getSelectedItems();
		}
		return new ArrayList();
	}

	public @Nullable DocumentNode getSelectedElement() {
		if(isTreeActive()) {
			return this.treeView.getSelectedNode();
		}
		else if (isTableActive()) {
			return this.tableView.getSelectedNode();
		}
		else if (isJsonActive()) {
			return this.jsonView.getSelectedDocument();
		}
		return null;
	}


	/**
	 * The JSON view answers with its selected document directly; the tree and table answer with
	 * the document that owns the selected node.
	 */
	public @Nullable Collection2 getSelectedDocumentItem() {
		if(isJsonActive()) {
			return this.jsonView.getSelectedDocument();
		}
		else {
			DocumentNode node = getSelectedNode();
			if (node != null) {
				return node.getDocument();
			}
		}
		return null;
	}

	public List getVisibleItems(){
		if(isTreeActive()){
			return this.treeView.getVisibleItems();
		}else if (isTableActive()) {
			return this.tableView.getVisibleItems();
		}else if(isJsonActive()){
			return this.jsonView.getItems();
		}
		return new ArrayList();
	}

	public List getItems(){
		if(isTreeActive()){
			return this.treeView.getItems();
		}else if (isTableActive()) {
			return this.tableView.getItems();
		}else if(isJsonActive()){
			return this.jsonView.getItems();
		}
		return new ArrayList();
	}

	public int getItemCount(){
		if(isTreeActive()){
			return this.treeView.getItemCount();
		}else if (isTableActive()) {
			return this.tableView.getItemCount();
		}else if(isJsonActive()){
			return this.jsonView.getItemCount();
		}
		return 0;
	}

	/**
	 * When no view is active this returns a new model for the session, which is not stored.
	 */
	public ResultsViewModel getViewModel(){
		if(isTreeActive()){
			return this.treeView.getViewModel();
		}else if (isTableActive()) {
			return this.tableView.getViewModel();
		}else if(isJsonActive()){
			return this.jsonView.getViewModel();
		}
		return new ResultsViewModel(this.session);
	}

	public void revealNode(DocumentNode node)
	{
		if(isTreeActive()){
			this.treeView.revealNode(node);
		}else if (isTableActive()) {
			this.tableView.revealNode(node);
		}
	}


	/**
	 * Only the tree takes a multiple selection; otherwise the node is revealed in the table, and
	 * nothing happens while the JSON view is on top.
	 */
	public void setSelectedNodes(DocumentNode node, List nodes)
	{
		if(isTreeActive()){
			this.treeView.setSelectedNodes(node, nodes);
		}
		else {
			revealNode(node);
		}
	}


	/**
	 * Only the table view is filtered.
	 */
	public void setFilter(String filter) {
		this.tableView.setFilter(filter);
	}

	/**
	 * True only when all three views report that they are consistent.
	 */
	public boolean isConsistent(){
		return this.treeView.isConsistent() && this.tableView.isConsistent() && this.jsonView.isConsistent();
	}

	/**
	 * The tree and the JSON editor are checked for disposal first; the table view is focused
	 * without that check.
	 */
	public void focusActiveView(){
		if(isTreeActive()){
			if (WidgetUtils.isNullOrDisposed(this.treeView.getTree()) == false) {
				this.treeView.getTree().setFocus();
			}
		}else if(isTableActive()){
			this.tableView.setFocus();
		}else if(isJsonActive()){
			if (WidgetUtils.isNullOrDisposed(this.jsonView.getEditor()) == false) {
				this.jsonView.getEditor().setFocus();
			}
		}
	}
	
	public boolean isTableMode() {
		return tableMode;
	}
	
	//---------------- Json Format ------------------//

	/**
	 * Passes the format selection and the format's type to the json view.
	 * 
	 * @param activeFormat The currently selected format
	 * @param formatType The format's type
	 */
	public void updateFormat(FormatSelection activeFormat, String formatType) {
		this.jsonView.updateFormat(activeFormat, formatType);
	}
		
	/**
	 * Passes the format selection to the json view.
	 * 
	 * @param activeFormat The currently selected format
	 */
	public void setFormat(FormatSelection activeFormat) {
		this.jsonView.setFormat(activeFormat);
	}
	/**
	 * The menu state for the selection of the active view; write actions are offered only when
	 * the session is not read-only.
	 */
	public ContextMenuState getContextMenuState() {
		// A session that is not ReadOnlyable always counts as writable; otherwise its isWritable
		// decides.
		boolean writable = !(session instanceof ReadOnlyable readOnlyable) || readOnlyable.isWritable();
		return new ContextMenuState(writable, getActiveViewKind(), getSelectedItems());
	}

	public int getSelectionCount() {
		return getSelectedItems().size();
	}

	/**
	 * The documents that the selected items belong to, each once, in selection order.
	 */
	public List getSelectedDocuments() {
		// LinkedHashSet drops repeats and keeps the order in which documents are first seen;
		// selecting two fields of document A and then A itself yields [A].
		LinkedHashSet<Collection2> documents = new LinkedHashSet<>();
		for (Object item : getSelectedItems()) {
			DocumentNode node = (DocumentNode) item;
			// A selected Collection2 stands for itself, any other node for the document that owns
			// it, and nodes without a document are skipped.
			Collection2 doc = node instanceof Collection2 ? (Collection2) node : node.getDocument();
			if (doc != null) {
				documents.add(doc);
			}
		}
		return new ArrayList<>(documents);
	}

	public boolean isLoaded() {
		return this.document != null;
	}

	/**
	 * Shows the node's current name and value again in the tree and table, and in the JSON view
	 * when it is on top.
	 */
	public void refreshNode(DocumentNode node) {
		// Reuses the VALUE_EDITED update for the tree and table, then reloads the whole document
		// list into the JSON view if it is on top.
		updateNode(node, NodeUpdate.VALUE_EDITED);
		if (isJsonActive() && this.document != null) {
			this.jsonView.setDocument(this.document, true);
		}
	}

	/**
	 * Expands the first document of the page in the tree, as a freshly loaded page shows it.
	 */
	public void expandDefault() {
		if (isTreeActive() && this.document != null && this.document.size() > 0) {
			// Expands item 0 of the list, and only when the tree is on top and the list is not
			// empty.
			this.treeView.getTreeViewer().setExpandedState(this.document.getItem(0), true);
		}
	}

	/**
	 * Runs the action now when called on the UI thread, otherwise later on it; nothing runs once
	 * the panel is disposed.
	 */
	public void runInUiThread(Runnable action) {
		if (isDisposed()) {
			return;
		}
		// Display.getCurrent is the display bound to the calling thread, or null off any UI
		// thread, so this is true only on this panel's UI thread.
		if (Display.getCurrent() == getDisplay()) {
			action.run();
		}
		else {
			// The panel is checked again inside the queued runnable because it may be disposed
			// before the runnable runs.
			getDisplay().asyncExec(() -> {
				if (!isDisposed()) {
					action.run();
				}
			});
		}
	}

	/**
	 * Marks the results area with a hint; a second call for the same decoration replaces its text.
	 */
	public void addDecoration(ViewDecoration decoration, String message) {
		// The marker is anchored at the top right of contentArea with the standard information
		// image, so this must not be called before init; later calls only change its text and show
		// it again.
		ControlDecoration marker = decorations.computeIfAbsent(decoration, d -> {
			ControlDecoration c = new ControlDecoration(this.contentArea, SWT.TOP | SWT.RIGHT);
			c.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_INFORMATION).getImage());
			return c;
		});
		marker.setDescriptionText(message);
		marker.show();
	}

	/**
	 * A key that was never added, or was already removed, does nothing.
	 */
	public void removeDecoration(ViewDecoration decoration) {
		ControlDecoration marker = decorations.remove(decoration);
		if (marker != null) {
			marker.dispose();
		}
	}
}
