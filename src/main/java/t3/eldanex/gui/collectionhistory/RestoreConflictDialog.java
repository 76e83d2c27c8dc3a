/*
 * Asks how to restore documents whose _id already exists in the target collection: either one
 * strategy for all of them or a choice for each document. The constructor only stores the
 * comparison setup. createDialogArea builds a DiffCollector from the collection history job and
 * feeds its sorted results, collections, config and field mode into a DocumentTable that is paged
 * 50 documents at a time. Paging and per-document action buttons are wired to separate listener
 * classes that reach back into package-visible fields such as pageEnd and documentTable. After OK,
 * the caller reads the chosen strategy, the apply scope and the skipped, inserted and updated
 * document sets through the getters.
 */
package t3.eldanex.gui.collectionhistory;

import com.google.common.collect.Lists;

import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.compare.CollectionConfig;
import app.compare.ComparisonConfig;
import app.compare.ComparisonJob;
import app.diff.compare.DiffCollector;
import app.compare.ui.DocumentTable;
import app.fetch.DocumentSet;
import app.store.service.StoreException;
import app.utils.connman.Connection2;
import app.utils.docsview.KeyBuilder;
import app.utils.gui.AuthModeCombo;
import t3.utils.gui.dialogs.Dialogs;
import t3.utils.gui.icons.IconFactory;
import t3.utils.gui.icons.IconName;
import t3.utils.telemetry.Telemetry;
import t3.utils.widgets.GridDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.WidgetFactory;
import t3.utils.widgets.WidgetUtils;

public class RestoreConflictDialog extends Dialog {

	/**
	 * End index of the page in view. It starts at one page, and NextPageListener reads and writes
	 * it directly.
	 */
	int pageEnd = 50;
	/**
	 * NextPageListener uses a literal 50 instead of this constant, so the two must stay equal.
	 */
	private final int PAGE_SIZE = 50;
	
	DocumentTable documentTable;
	AuthModeCombo strategyCombo;
	
	private final String collectionName;
	private final Connection2 connection;
	private final CollectionConfig sourceCollection;
	private final CollectionConfig targetCollection;
	private final ComparisonConfig restoreSource;
	private final ComparisonJob collectionHistory;
	
	/**
	 * Stays at OVERWRITE unless OK is pressed, because it is only read back from the combo in
	 * okPressed; the combo itself starts on SKIP.
	 */
	private ConflictResolution selectedStrategy = ConflictResolution.OVERWRITE_EXISTING_DOCUMENTS;
	/**
	 * Package-visible and never set in this class; it starts as APPLY_TO_ALL, matching the radio
	 * that is selected by default.
	 */
	ApplyScope applyScope = ApplyScope.APPLY_TO_ALL;
	
	protected RestoreConflictDialog(Shell parentShell,
		String collectionName,
		Connection2 connection,
		CollectionConfig sourceCollection,
		CollectionConfig targetCollection,
		ComparisonConfig restoreSource,
		ComparisonJob collectionHistory) {
		
		super(parentShell);
		this.collectionName=collectionName;
		this.connection=connection;
		this.sourceCollection=sourceCollection;
		this.targetCollection=targetCollection;
		this.restoreSource=restoreSource;
		this.collectionHistory=collectionHistory;
		// Telemetry is logged on construction, so it is recorded even if the dialog is never
		// opened; collectionHistory must be non-null here.
		Telemetry.INSTANCE.logCollectionHistoryResolveConflictDialogOpen(collectionHistory.getFieldMode().size());
	}
	
	public ConflictResolution getSelectedStrategy() {
		return selectedStrategy;
	}
	
	@Override
	protected void okPressed() {
		// Reading the combo here, while its widget still exists, is what carries the choice past
		// the dialog's closing.
		selectedStrategy=(ConflictResolution) strategyCombo.getSelected();
		super.okPressed();
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Resolve restore conflicts");
		shell.setMinimumSize(800, 300);
	}
	
	@Override
	protected boolean isResizable() {
	    return true;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// The 1500 by 500 hint sets the preferred size; the shell minimum of 800 by 300 still
		// applies.
		area.setLayoutData(GridDataBuilder.swtDefaults().hint(1500,500).grab(true, true).build());
		area.setLayout(GridLayoutBuilder.fillDefaults().margins(10, 10).build());
		Label description = new Label(area, SWT.NONE);
		description.setText(String.format("The collection %s already contains documents with the same _id you are trying to restore. What would you like to do?", collectionName));
		
		Composite radios = new Composite(area, SWT.NONE);
		radios.setLayout(GridLayoutBuilder.fillDefaults().numColumns(2).margins(0,0).build());
		Button allSelected = new Button(radios, SWT.RADIO);
		allSelected.setText("Apply the following conflict resolution strategy to all items:");
		allSelected.setSelection(true);
		
		strategyCombo = new AuthModeCombo(
			radios,
			Lists.newArrayList(
				ConflictResolution.SKIP_CONFLICTED_DOCUMENTS,
				ConflictResolution.OVERWRITE_EXISTING_DOCUMENTS,
				ConflictResolution.ALWAYS_INSERT_AS_NEW_DOCUMENTS),
			ConflictResolution.SKIP_CONFLICTED_DOCUMENTS,
			(Function<ConflictResolution, String>) ConflictResolution::toLongDescription);

		Button oneByOne = new Button(radios, SWT.RADIO);
		oneByOne.setText("Let me choose what to do for each conflicting document:");
		oneByOne.setSelection(false);
		
		// This panel holds the paging toolbar and the document table.
		Composite contentPanel = new Composite(area, SWT.BORDER);
		contentPanel.setLayout(GridLayoutBuilder.fillDefaults().margins(0, 0).build());
		contentPanel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).indent(18, 0).grab(true, true).build());

		Composite upperPanel = new Composite(contentPanel, SWT.NONE);
		upperPanel.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).build());
		upperPanel.setLayout(GridLayoutBuilder.fillDefaults().numColumns(3).margins(0, 0).extendedMargins(10, 0, 5, 0).build());

		Label rangeInfoLabel = new Label(upperPanel, SWT.NONE);
		rangeInfoLabel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.RIGHT, SWT.CENTER).build());
		// The label starts at the first page's range and is rewritten by the paging listeners.
		rangeInfoLabel.setText("0 - " + PAGE_SIZE);
		
		ToolBar statusPanel = (ToolBar)WidgetFactory.TOOLBAR.create(upperPanel);
		statusPanel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).grab(true, false).build());

		ToolItem firstPage = new ToolItem(statusPanel, SWT.PUSH);
		firstPage.setImage(IconFactory.getImage(IconName.FirstPage));
		firstPage.setToolTipText("Show first page of results");
		// With pageEnd at 50, both checks fail (0 > 0 and 0 >= 50), so first and previous start
		// disabled.
		firstPage.setEnabled(pageEnd-PAGE_SIZE > 0);
		
		ToolItem previousNavButton = new ToolItem(statusPanel, SWT.PUSH);
		previousNavButton.setImage(IconFactory.getImage(IconName.PrevPage));
		previousNavButton.setToolTipText("Show previous page of results");
		previousNavButton.setEnabled(pageEnd-PAGE_SIZE >= PAGE_SIZE);
		
		ToolItem nextNavButton = new ToolItem(statusPanel, SWT.PUSH);
		nextNavButton.setImage(IconFactory.getImage(IconName.NextPage));
		nextNavButton.setToolTipText("Show next page of results");
		// All three paging listeners are given this dialog, the range label, all three paging
		// buttons and the content panel.
		nextNavButton.addSelectionListener(new NextPageListener(this, rangeInfoLabel, firstPage, nextNavButton, previousNavButton, contentPanel));
		previousNavButton.addSelectionListener(new PreviousPageListener(this, rangeInfoLabel, firstPage, nextNavButton, previousNavButton, contentPanel));
		firstPage.addSelectionListener(new QueryContext(this, rangeInfoLabel, firstPage, nextNavButton, previousNavButton, contentPanel));

		new ToolItem(statusPanel, SWT.SEPARATOR | SWT.VERTICAL);
		ToolItem skipButton = new ToolItem(statusPanel, SWT.PUSH);
		skipButton.setImage(IconFactory.getImage(IconName.Skip));
		skipButton.setText("Skip document");
		// The three action buttons start disabled and are switched together by the table's
		// selection callback below.
		skipButton.setEnabled(false);
		
		ToolItem overwriteSelect = new ToolItem(statusPanel, SWT.PUSH);
		overwriteSelect.setImage(IconFactory.getImage(IconName.Overwrite));
		overwriteSelect.setText("Overwrite with Collection History");
		overwriteSelect.setEnabled(false);

		ToolItem insertSelect = new ToolItem(statusPanel, SWT.PUSH);
		insertSelect.setImage(IconFactory.getImage(IconName.InsertAsNewDocument));
		insertSelect.setText("Insert as new document");
		insertSelect.setEnabled(false);

		ToolItem legend = new ToolItem(statusPanel, SWT.PUSH);
		legend.setImage(IconFactory.getImage(IconName.ShowLegend));
		legend.setText("Show legend");
		legend.addSelectionListener(new LegendListener(this));
		
		Label info = new Label(contentPanel, SWT.SEPARATOR | SWT.HORIZONTAL);
		info.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).build());
		
		// The collector is rebuilt before its sorted items are given to the table.
		DiffCollector diff = new DiffCollector(collectionHistory);
		diff.rebuild();

		Composite browser = new Composite(contentPanel, SWT.NONE);
		browser.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true,true).build());
		browser.setLayout(GridLayoutBuilder.swtDefaults().margins(15, 0).build());
		// If construction fails, the error is shown and the dialog closes as cancelled, since
		// nothing can be restored without the table.
		try {
			this.documentTable = new DocumentTable(browser, KeyBuilder.DEFAULT, connection, restoreSource, true, false);
		} catch (StoreException ex) {
			Dialogs.showError(getShell(), "Operation error", ex);
			WidgetUtils.asyncExec(this::cancelPressed);
			return area;
		}
		// The table is initialized before any data is set on it, and its offset starts at 0 for
		// the first page.
		this.documentTable.initialize();
		this.documentTable.setConnection(this.connection);

		this.documentTable.setItems(diff.getAllSorted());
		this.documentTable.setCollections(this.sourceCollection, this.targetCollection);
		this.documentTable.setComparisonConfig(this.restoreSource);
		this.documentTable.setResults(collectionHistory.getResults());
		this.documentTable.setFieldMode(collectionHistory.getFieldMode());
		this.documentTable.setOffset(0);
		// The flag from the table turns all three action buttons on or off together.
		this.documentTable.onSelectionChanged((Consumer<Boolean>) selection -> {
			skipButton.setEnabled(selection);
			overwriteSelect.setEnabled(selection);
			insertSelect.setEnabled(selection);
		});
		
		// Example: with 120 documents, 50 < 120 enables next; with exactly 50 it stays off, as
		// there is no second page.
		nextNavButton.setEnabled(PAGE_SIZE < this.documentTable.getDocumentCount());
		
		// Each action button gets its own listener holding this dialog.
		overwriteSelect.addSelectionListener(new PageListener(this));
		skipButton.addSelectionListener(new RefreshListener(this));
		insertSelect.addSelectionListener(new ConflictActionListener(this));
		
		// Each radio listener receives both radios and the content panel.
		allSelected.addSelectionListener(new ApplyAllListener(this, allSelected, oneByOne, contentPanel));
		oneByOne.addSelectionListener(new OneByOneListener(this, oneByOne, allSelected, contentPanel));
		
		// The content panel starts disabled while the apply-to-all radio is selected. The layout
		// pass is queued so it runs after the dialog area has been built.
		WidgetUtils.setEnabledRecursive(contentPanel, false);
		WidgetUtils.asyncExec(() -> {
			getShell().layout(true, true);
		});
		
		return area;
	}

	/**
	 * The caller reads this after the dialog closes with OK.
	 */
	public ApplyScope getApplyScope() {
		return applyScope;
	}
	
	/**
	 * The three document getters read from documentTable, so they need a table that was built
	 * without a StoreException.
	 */
	public DocumentSet getUpdatedDocuments() {
		return documentTable.getUpdatedDocuments();
	}
	
	public DocumentSet getInsertedDocuments() {
		return documentTable.getInsertedDocuments();
	}
	
	public DocumentSet getSkippedDocuments() {
		return documentTable.getSkippedDocuments();
	}

}
