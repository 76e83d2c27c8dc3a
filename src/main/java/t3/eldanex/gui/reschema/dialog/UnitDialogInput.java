package t3.eldanex.gui.reschema.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

import t3.eldanex.gui.reschema.SampleMode;
import t3.eldanex.gui.reschema.ScanConfig;
import t3.eldanex.gui.reschema.StartPage;
import t3.utils.gui.wizard.BaseWizard;
import t3.utils.gui.wizard.WizardPage;

/**
 * The wizard that sets up a reschema unit: whether it reads one collection or one merged with
 * another (by a lookup on a field), and how many documents its schema scan reads. On finish the
 * choices are in getResult().
 */
public class UnitDialogInput extends BaseWizard {

	/** What the wizard was finished with; mergeCollection is null for a single collection. */
	public record Result(ScanConfig scanConfig, String mergeCollection, String localField, String foreignField) {
		public boolean isMerge() {
			return mergeCollection != null;
		}
	}

	private final boolean editing;
	private final boolean showStartPage;
	private final boolean showScanPage;
	private final ScanConfig scanConfig;
	private StartPage startPage;
	private MergePage mergePage;
	private ScanPage scanPage;
	private Result result;

	/**
	 * @param editing true when an existing unit is edited, so its source cannot change
	 * @param showStartPage whether the choice of single or merged collection is offered
	 * @param showScanPage whether the scan settings are offered
	 * @param scanConfig the scan settings to start from; the wizard changes it on finish
	 */
	public UnitDialogInput(String title, boolean editing, boolean showStartPage, boolean showScanPage, ScanConfig scanConfig) {
		this.editing = editing;
		this.showStartPage = showStartPage;
		this.showScanPage = showScanPage;
		this.scanConfig = scanConfig;
		setWindowTitle(title);
	}

	@Override
	public void addPages() {
		if (showStartPage && !editing) {
			startPage = new StartPage();
			addPage(startPage);
			mergePage = new MergePage();
			addPage(mergePage);
		}
		if (showScanPage || getPageCount() == 0) {
			scanPage = new ScanPage();
			addPage(scanPage);
		}
	}

	@Override
	public boolean performFinish() {
		if (scanPage != null) {
			scanPage.apply();
		}
		if (startPage != null && !startPage.isSingleCollectionSelected()) {
			if (mergePage.collection.getText().trim().isEmpty()) {
				mergePage.setErrorMessage("Enter the collection to merge with.");
				return false;
			}
			result = new Result(scanConfig, mergePage.collection.getText().trim(), mergePage.localField.getText().trim(),
					mergePage.foreignField.getText().trim());
		} else {
			result = new Result(scanConfig, null, null, null);
		}
		return true;
	}

	/** The choices the wizard was finished with, or null when it was cancelled. */
	public Result getResult() {
		return result;
	}

	private static Text addText(Composite parent, String title, String value) {
		new Label(parent, SWT.NONE).setText(title);
		Text text = new Text(parent, SWT.BORDER);
		text.setText(value);
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return text;
	}

	/** The collection to merge with and the fields that join the two (used for a merge only). */
	private static class MergePage extends WizardPage {
		Text collection;
		Text localField;
		Text foreignField;

		MergePage() {
			super("Merge");
			setTitle("Merge with another collection");
			setDescription("Only used when merging: each document is joined with the matching documents of this collection.");
		}

		@Override
		protected void createControls(Composite parent) {
			Composite grid = new Composite(parent, SWT.NONE);
			grid.setLayout(new GridLayout(2, false));
			grid.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
			collection = addText(grid, "Collection:", "");
			localField = addText(grid, "Field of this collection:", "_id");
			foreignField = addText(grid, "Field of the merged collection:", "_id");
		}
	}

	/** How the schema of the source is sampled. */
	private class ScanPage extends WizardPage {
		Combo mode;
		Spinner count;

		ScanPage() {
			super("Scan");
			setTitle("Schema scan");
			setDescription("Choose which documents are read to find the fields of the source.");
		}

		@Override
		protected void createControls(Composite parent) {
			Composite grid = new Composite(parent, SWT.NONE);
			grid.setLayout(new GridLayout(2, false));
			new Label(grid, SWT.NONE).setText("Documents:");
			mode = new Combo(grid, SWT.READ_ONLY);
			for (SampleMode m : SampleMode.values()) {
				mode.add(m.name());
			}
			mode.select(scanConfig.getScanMode().ordinal());
			new Label(grid, SWT.NONE).setText("Number of documents:");
			count = new Spinner(grid, SWT.BORDER);
			count.setValues(scanConfig.getNumDocsToScan(), 1, Integer.MAX_VALUE, 0, 100, 1000);
		}

		void apply() {
			if (mode == null) {
				return;
			}
			scanConfig.setScanMode(SampleMode.values()[mode.getSelectionIndex()]);
			scanConfig.setNumDocsToScan(count.getSelection());
		}
	}
}
