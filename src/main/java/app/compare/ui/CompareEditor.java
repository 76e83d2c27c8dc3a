package app.compare.ui;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.bson.Document;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import com.google.common.collect.Iterables;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.ReplaceOptions;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.DocComparator;
import app.diff.rows.DiffEntry;
import app.utils.WindowHost;
import app.utils.connman.Connection2;
import app.utils.docsview.DocsListenerBase;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.ViewNode;
import app.utils.document.Collection2;
import app.utils.document.Database;
import app.utils.document.DiffSide;
import app.utils.document.DocumentNode;
import eldanex.gui.TabOpener;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.pairs.EndpointSide;
import t3.utils.widgets.WidgetUtils;

/**
 * Result view of one data comparison: the differing, source-only and target-only documents of two
 * collections, a page at a time, in two trees side by side with a line from each document to its
 * counterpart.
 */
public class CompareEditor extends Composite implements ViewNode, DocsListenerBase, ViewController, AuthSettings {

	static final int PAGE_SIZE = 50;

	/** Whether the synchronize dialog keeps the source _id by default; kept for the session. */
	public static boolean retainIdDefault = true;
	/** Whether copied documents keep their original _id; kept for the session. */
	public static boolean retainOriginalId = true;

	final DocumentTable.Side leftTable;
	final DocumentTable.Side rightTable;
	/** The strip between the trees on which the connector lines are drawn. */
	final Canvas overlay;
	/** The level to which the trees are expanded when the view is reset. */
	int resetLevel = 1;
	/** The expanded documents of the left tree when the view last lost the focus. */
	Object[] savedState;
	/** The diff categories of the entries that the view shows. */
	final Set<DiffSide> selectedDocuments = EnumSet.of( DiffSide.DIFFERING, DiffSide.SOURCE_ONLY, DiffSide.TARGET_ONLY );

	private final ComparisonConfig config;
	private final Connection2 sourceConnection;
	private final Connection2 targetConnection;
	private final List<DiffEntry> entries;
	private int identicalCount;
	private final Label statusLabel;
	private final ProgressBar progressBar;
	private List<DiffEntry> shown = new ArrayList<>();
	private int offset;
	private DocsViewEvent currentEvent;
	private EndpointSide activeSide = EndpointSide.SOURCE;
	/** The level to expand the trees to once the next page is shown, or -1 to keep their state. */
	private int pendingLevel = -1;
	/** The pairs of the last copy of selected documents, counted as identical unless the copy fails before them. */
	private List<DiffEntry> copying = new ArrayList<>();

	public CompareEditor( Composite parent, ComparisonConfig config, Connection2 sourceConnection, Connection2 targetConnection,
			List<DiffEntry> entries, int identicalCount ) {

		super( parent, SWT.NONE );
		this.config = config;
		this.sourceConnection = sourceConnection;
		this.targetConnection = targetConnection;
		this.entries = entries;
		this.identicalCount = identicalCount;
		// The trees and the overlay are direct children, as the line painter places them in this
		// control's coordinates.
		GridLayout layout = new GridLayout( 3, false );
		layout.horizontalSpacing = 0;
		setLayout( layout );

		Composite toolbar = new Composite( this, SWT.NONE );
		toolbar.setLayout( new GridLayout( 7, false ) );
		toolbar.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false, 3, 1 ) );
		Button previous = new Button( toolbar, SWT.PUSH );
		previous.setText( "Previous page" );
		previous.addSelectionListener( SelectionListener.widgetSelectedAdapter( e -> showPage( offset - PAGE_SIZE ) ) );
		Button next = new Button( toolbar, SWT.PUSH );
		next.setText( "Next page" );
		next.addSelectionListener( SelectionListener.widgetSelectedAdapter( e -> showPage( offset + PAGE_SIZE ) ) );
		Button reset = new Button( toolbar, SWT.PUSH );
		reset.setText( "Reset view" );
		reset.addSelectionListener( new ResetViewListener( this ) );
		Button legend = new Button( toolbar, SWT.PUSH );
		legend.setText( "Show legend" );
		legend.addSelectionListener( new OpenDialogListener( this ) );
		Button synchronize = new Button( toolbar, SWT.PUSH );
		synchronize.setText( "Synchronize..." );
		synchronize.addSelectionListener( SelectionListener.widgetSelectedAdapter( e -> performAction() ) );
		statusLabel = new Label( toolbar, SWT.NONE );
		statusLabel.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
		progressBar = new ProgressBar( toolbar, SWT.HORIZONTAL );
		progressBar.setVisible( false );

		leftTable = new DocumentTable.Side( this, "Source: " + config.getSourceConfig().getCollectionName(), config );
		leftTable.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
		overlay = new Canvas( this, SWT.NONE );
		GridData overlayData = new GridData( SWT.CENTER, SWT.FILL, false, true );
		overlayData.widthHint = 40;
		overlay.setLayoutData( overlayData );
		rightTable = new DocumentTable.Side( this, "Target: " + config.getTargetConfig().getCollectionName(), config );
		rightTable.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );

		overlay.addPaintListener( new MatchLinePainter( this ) );
		for( DocumentTable.Side side : List.of( leftTable, rightTable ) ) {
			Tree tree = side.getViewer().getTree();
			side.getViewer().addTreeListener( new TreeExpansionSync( this ) );
			tree.addSelectionListener( new PageSelectionListener( this ) );
			tree.addFocusListener( new PageFocusLostListener( this ) );
			Menu menu = new Menu( tree );
			MenuItem copy = new MenuItem( menu, SWT.PUSH );
			copy.setText( "Copy selected documents to " + (side == leftTable ? "target" : "source") );
			copy.addSelectionListener( SelectionListener.widgetSelectedAdapter( e -> copySelected( side ) ) );
			tree.setMenu( menu );
		}
		leftTable.getViewer().getTree().addSelectionListener(
				new TreeSyncSelectionListener( this, leftTable.getViewer().getTree(), rightTable.getViewer().getTree() ) );
		rightTable.getViewer().getTree().addKeyListener( new KeyPressListener( this ) );
		ScrollBarSyncListener scrollSync = new ScrollBarSyncListener( this, leftTable.getViewer().getTree().getVerticalBar(),
				rightTable.getViewer().getTree().getVerticalBar() );
		leftTable.getViewer().getTree().getVerticalBar().addSelectionListener( scrollSync );
		rightTable.getViewer().getTree().getVerticalBar().addSelectionListener( scrollSync );

		showPage( 0 );
	}

	/** The entries of the shown categories. */
	private List<DiffEntry> filteredEntries() {

		List<DiffEntry> result = new ArrayList<>();
		Iterables.addAll( result, Iterables.filter( entries, new SelectedItemPredicate( this ) ) );
		return result;
	}

	/** Reads and compares the documents of the page of entries that starts at the offset. */
	void showPage( int start ) {

		List<DiffEntry> filtered = filteredEntries();
		offset = Math.max( 0, Math.min( start, filtered.isEmpty() ? 0 : (filtered.size() - 1) / PAGE_SIZE * PAGE_SIZE ) );
		shown = new ArrayList<>( filtered.subList( offset, Math.min( offset + PAGE_SIZE, filtered.size() ) ) );
		List<DiffEntry> page = shown;
		showProgress( 0, page.size() );
		CompletableFuture.supplyAsync( () -> {
			DocComparator comparator = new DocComparator( config );
			List<DocumentResult> results = new ArrayList<>();
			for( DiffEntry entry : page ) {
				results.add( comparator.compare( new DocumentPair(
						comparator.fetchDocument( entry.getLeftValue(), config.getSourceConfig(), sourceConnection ),
						comparator.fetchDocument( entry.getRightValue(), config.getTargetConfig(), targetConnection ) ),
						entry, config.getIgnoredFields() ) );
			}
			return results;
		} ).whenComplete( ( results, error ) -> asyncExecOnUiThread( () -> {
			if( isDisposed() ) {
				return;
			}
			hideProgress();
			if( error != null ) {
				reportError( "Couldn't read the compared documents", error );
				return;
			}
			List<DocumentNode> left = new ArrayList<>();
			List<DocumentNode> right = new ArrayList<>();
			for( DocumentResult result : results ) {
				if( result.getLeft() != null ) {
					Object id = result.getEntry().getLeftValue() != null ? result.getEntry().getLeftValue() : result.getEntry().getRightValue();
					result.getLeft().setName( String.valueOf( id ) );
					result.getRight().setName( String.valueOf( id ) );
					left.add( result.getLeft() );
					right.add( result.getRight() );
				}
			}
			leftTable.getViewer().setInput( left );
			rightTable.getViewer().setInput( right );
			if( pendingLevel >= 0 ) {
				leftTable.getViewer().expandToLevel( pendingLevel );
				rightTable.getViewer().expandToLevel( pendingLevel );
				pendingLevel = -1;
			} else if( savedState != null ) {
				leftTable.getViewer().setExpandedElements( savedState );
				syncTrees( leftTable.getViewer().getTree(), rightTable.getViewer().getTree() );
			}
			refreshStatus();
			refreshLinks();
		} ) );
	}

	@Override
	public void refresh() {

		showPage( offset );
	}

	/** Gives the focus back to the side that last had it. */
	public void activate() {

		(activeSide == EndpointSide.TARGET ? rightTable : leftTable).getViewer().getTree().setFocus();
		refreshStatus();
	}

	/** Goes back to the page at the offset with both trees expanded to the given level. */
	public void reset( int start, int level ) {

		savedState = null;
		pendingLevel = level;
		showPage( start );
	}

	public Object[] captureState() {

		return leftTable.getViewer().getExpandedElements();
	}

	/** Selects in the other tree the counterparts of the nodes selected in the focused tree. */
	public void handleSelection() {

		Tree from = rightTable.getViewer().getTree().isFocusControl() ? rightTable.getViewer().getTree() : leftTable.getViewer().getTree();
		Tree to = from == leftTable.getViewer().getTree() ? rightTable.getViewer().getTree() : leftTable.getViewer().getTree();
		activeSide = from == leftTable.getViewer().getTree() ? EndpointSide.SOURCE : EndpointSide.TARGET;
		List<TreeItem> selection = new ArrayList<>();
		for( TreeItem item : from.getSelection() ) {
			DocumentNode counterpart = ((DocumentNode) item.getData()).getCounterpart();
			TreeItem other = counterpart == null ? null : findItem( to.getItems(), counterpart );
			if( other != null ) {
				selection.add( other );
			}
		}
		to.setSelection( selection.toArray( new TreeItem[0] ) );
		refreshStatus();
	}

	public void selectSide( EndpointSide side ) {

		activeSide = side;
		activate();
	}

	/**
	 * Synchronizes from the side that last had the focus to the other one: copies the differing and
	 * the unmatched documents and removes those of the other side alone, as chosen in the dialog.
	 */
	public void performAction() {

		boolean toTarget = activeSide == EndpointSide.SOURCE;
		DiffSide fromOnly = toTarget ? DiffSide.SOURCE_ONLY : DiffSide.TARGET_ONLY;
		DiffSide toOnly = toTarget ? DiffSide.TARGET_ONLY : DiffSide.SOURCE_ONLY;
		SynchronizeDialog dialog = new SynchronizeDialog( getShell(), activeSide, count( DiffSide.DIFFERING ), count( fromOnly ), count( toOnly ) );
		if( dialog.open() != Window.OK ) {
			return;
		}
		MongoCollection<Document> from = collection( toTarget ? sourceConnection : targetConnection, toTarget ? config.getSourceConfig() : config.getTargetConfig() );
		MongoCollection<Document> to = collection( toTarget ? targetConnection : sourceConnection, toTarget ? config.getTargetConfig() : config.getSourceConfig() );
		Set<DiffEntry> copied = new HashSet<>();
		Set<DiffEntry> removed = new HashSet<>();
		CompletableFuture.runAsync( () -> {
			for( DiffEntry entry : entries ) {
				Object fromId = toTarget ? entry.getLeftValue() : entry.getRightValue();
				Object toId = toTarget ? entry.getRightValue() : entry.getLeftValue();
				if( entry.getDocument() == DiffSide.DIFFERING && dialog.getCopyDiffering() || entry.getDocument() == fromOnly && dialog.getCopyUnmatched() ) {
					Document document = from.find( Filters.eq( "_id", fromId ) ).first();
					if( toId != null && dialog.getRetainId() ) {
						document.put( "_id", toId );
					}
					// A refused write leaves the other side's document as it was: another _id goes only once the copy is in.
					if( document.get( "_id" ).equals( toId ) ) {
						to.replaceOne( Filters.eq( "_id", toId ), document, new ReplaceOptions().upsert( true ) );
					} else {
						to.insertOne( document );
						if( toId != null ) {
							to.deleteOne( Filters.eq( "_id", toId ) );
						}
					}
					copied.add( entry );
				} else if( entry.getDocument() == toOnly && dialog.getRemoveUnmatched() ) {
					to.deleteOne( Filters.eq( "_id", toId ) );
					removed.add( entry );
				}
			}
		} ).whenComplete( ( v, error ) -> asyncExecOnUiThread( () -> {
			// The copied documents are identical now and the removed ones are gone: neither is a difference left.
			entries.removeAll( copied );
			entries.removeAll( removed );
			identicalCount += copied.size();
			if( error != null ) {
				reportError( "Couldn't synchronize the documents", error );
			}
			refresh();
		} ) );
	}

	/**
	 * Copies the documents selected in one tree to the other side once RetainIdDialog is confirmed;
	 * the dialog keeps the choice of _id for the copy.
	 */
	void copySelected( DocumentTable.Side from ) {

		EndpointSide targetSide = from == leftTable ? EndpointSide.TARGET : EndpointSide.SOURCE;
		List<DocumentNode> nodes = new ArrayList<>( from.getViewer().getStructuredSelection().toList() );
		if( nodes.isEmpty() ) {
			return;
		}
		RetainIdDialog dialog = new RetainIdDialog( getShell(), "Copy documents", null, "Copy the " + nodes.size() + " selected document(s) to the "
				+ (targetSide == EndpointSide.TARGET ? "target" : "source") + "?", MessageDialog.QUESTION, new String[] { "Copy", "Cancel" }, 0, targetSide );
		if( dialog.open() != Window.OK ) {
			return;
		}
		// The copied pairs are identical now, as a sync leaves them, unless the copy fails before them (copyFailed).
		List<DiffEntry> copied = new ArrayList<>();
		for( DiffEntry entry : shown ) {
			Object id = targetSide == EndpointSide.TARGET ? entry.getLeftValue() : entry.getRightValue();
			if( nodes.stream().anyMatch( node -> id != null && id.equals( node.getIdValue() ) ) ) {
				copied.add( entry );
			}
		}
		entries.removeAll( copied );
		identicalCount += copied.size();
		copying = copied;
		TabOpener.getCurrent().getMongoService().getDocsView().startCopyPairs( nodes, null, targetSide, false, sourceConnection,
				config.getSourceConfig().getDatabaseName(), config.getSourceConfig().getCollectionName(), targetConnection,
				config.getTargetConfig().getDatabaseName(), config.getTargetConfig().getCollectionName(), this, false, false );
	}

	private int count( DiffSide category ) {

		return (int) entries.stream().filter( entry -> entry.getDocument() == category ).count();
	}

	private static MongoCollection<Document> collection( Connection2 connection, CollectionConfig side ) {

		return connection.getMongoClient().getDatabase( side.getDatabaseName() ).getCollection( side.getCollectionName() );
	}

	/** Selects the tree item of the document in both trees; null clears the selection. */
	public void selectNode( Collection2 document ) {

		if( document == null ) {
			leftTable.getViewer().getTree().deselectAll();
			rightTable.getViewer().getTree().deselectAll();
			return;
		}
		for( DocumentTable.Side side : List.of( leftTable, rightTable ) ) {
			TreeItem item = findItem( side.getViewer().getTree().getItems(), document );
			if( item != null ) {
				side.getViewer().getTree().setSelection( item );
				handleSelection();
			}
		}
	}

	/** Gives the other tree the expansion of the tree that has the focus, node by counterpart. */
	public void syncTrees( Tree leftTree, Tree rightTree ) {

		asyncExecOnUiThread( () -> {
			if( leftTree.isDisposed() || rightTree.isDisposed() ) {
				return;
			}
			Tree from = rightTree.isFocusControl() ? rightTree : leftTree;
			Tree to = from == leftTree ? rightTree : leftTree;
			DocumentTable.Side target = to == leftTable.getViewer().getTree() ? leftTable : rightTable;
			for( TreeItem item : WindowHost.toList( from.getItems() ) ) {
				DocumentNode counterpart = item.getData() instanceof DocumentNode ? ((DocumentNode) item.getData()).getCounterpart() : null;
				if( counterpart != null ) {
					target.getViewer().setExpandedState( counterpart, item.getExpanded() );
				}
			}
			refreshLinks();
		} );
	}

	/** F5 reads the page again; Ctrl+A selects every document of the table. */
	void handleKey( KeyEvent e, DocumentTable.Side table ) {

		if( e.keyCode == SWT.F5 ) {
			refresh();
		} else if( (e.stateMask & SWT.MOD1) != 0 && e.keyCode == 'a' ) {
			table.getViewer().getTree().setSelection( table.getViewer().getTree().getItems() );
			handleSelection();
		}
	}

	/** Puts the updated document in place of the shown one with the same name. */
	public void setDocument( DocumentNode document ) {

		for( DocumentTable.Side side : List.of( leftTable, rightTable ) ) {
			@SuppressWarnings( "unchecked" )
			List<DocumentNode> input = (List<DocumentNode>) side.getViewer().getInput();
			if( input == null ) {
				continue;
			}
			for( int i = 0; i < input.size(); i++ ) {
				if( input.get( i ).getName().equals( document.getName() ) ) {
					document.setOwner( input.get( i ).getCounterpart() );
					input.set( i, document );
					side.getViewer().refresh();
				}
			}
		}
		refreshLinks();
	}

	/** Adds a copy of a node that was copied to the other side, under its parent's counterpart. */
	public void addElement( DocumentNode node ) {

		DocumentNode parent = node.getParent() == null ? null : node.getParent().getCounterpart();
		if( parent instanceof Database ) {
			DocumentNode copy = node.copy();
			((Database) parent).appendChild( copy );
			copy.setOwner( node );
			node.setOwner( copy );
			leftTable.getViewer().refresh();
			rightTable.getViewer().refresh();
			refreshLinks();
		} else {
			refresh();
		}
	}

	public void refreshLinks() {

		if( !overlay.isDisposed() ) {
			overlay.redraw();
		}
	}

	public void refreshStatus() {

		if( statusLabel.isDisposed() ) {
			return;
		}
		int total = filteredEntries().size();
		int selected = leftTable.getViewer().getTree().getSelectionCount();
		statusLabel.setText( (total == 0 ? 0 : offset + 1) + " - " + (offset + shown.size()) + " of " + total + " differences, "
				+ identicalCount + " identical" + (selected > 0 ? ", " + selected + " selected" : "") );
		statusLabel.getParent().layout( true );
	}

	/** Puts the pairs of the copy that reported an error back among the differences, all but the first ones it copied. */
	public void copyFailed( long copied ) {

		List<DiffEntry> failed = copying.subList( (int) copied, copying.size() );
		entries.addAll( failed );
		identicalCount -= failed.size();
	}

	public void reportError( String title, Throwable error ) {

		Logger.error( error, title );
		Dialogs.showError( getShell(), title, error );
	}

	@Override
	public void showProgress( long position, long length ) {

		if( progressBar.isDisposed() ) {
			return;
		}
		progressBar.setMaximum( (int) Math.max( 1, length ) );
		progressBar.setSelection( (int) position );
		progressBar.setVisible( true );
	}

	public void hideProgress() {

		if( !progressBar.isDisposed() ) {
			progressBar.setVisible( false );
		}
	}

	@Override
	public void attach( DocsViewEvent event ) {

		currentEvent = event;
	}

	@Override
	public boolean isCurrent( DocsViewEvent event ) {

		return event != null && event == currentEvent;
	}

	@Override
	public void setEvent( DocsViewEvent event ) {

		currentEvent = event;
	}

	@Override
	public void asyncExecOnUiThread( Runnable runnable ) {

		WidgetUtils.asyncExec( this, runnable );
	}

	private static TreeItem findItem( TreeItem[] items, Object data ) {

		for( TreeItem item : items ) {
			if( item.getData() == data ) {
				return item;
			}
			TreeItem found = findItem( item.getItems(), data );
			if( found != null ) {
				return found;
			}
		}
		return null;
	}
}
