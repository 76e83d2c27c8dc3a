package t3.utils.export.editor;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.connman.Connection2;
import app.utils.document.Collection2;
import app.utils.gui.Spinner;
import t3.utils.common.task.core.ExportTask;
import t3.utils.data.importexport.sink.DocumentCollector;
import t3.utils.export.ExportSettings;
import t3.utils.export.unit.ExportDescriptor;

/**
 * Base of the options panels of the export editor: a subclass shows the options of one format,
 * and this base adds the preview of the first records that the unit would export, with its status
 * and spinner.
 */
public abstract class AbstractExportPanel extends Composite {

	protected final ExportDescriptor descriptor;
	final Runnable onChange;
	protected final Runnable onAction;
	/** Resolves the source's connection id to the connection that the preview reads through. */
	protected final Function<UUID, Connection2> connectionResolver;
	/** The settings that the export, and so the preview, runs with. */
	protected final Supplier<ExportSettings> settingsProvider;
	/** Receives the documents of each finished preview. */
	private final Consumer<List<Collection2>> previewResultReceiver;

	Label statusLabel;
	Spinner spinner;
	private ExportTask previewTask;

	@SuppressWarnings("unchecked")
	protected AbstractExportPanel(Composite parent, ExportDescriptor descriptor, Runnable onChange, Runnable onAction,
			Function connectionResolver, Supplier queryProvider, Supplier sourceProvider, Consumer previewResultReceiver) {
		super(parent, SWT.NONE);
		this.descriptor = descriptor;
		this.onChange = onChange;
		this.onAction = onAction;
		this.connectionResolver = connectionResolver;
		this.settingsProvider = queryProvider;
		this.previewResultReceiver = previewResultReceiver;
		setLayout(new GridLayout(1, false));

		Composite options = new Composite(this, SWT.NONE);
		options.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createOptions(options);

		Composite status = new Composite(this, SWT.NONE);
		status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		status.setLayout(new GridLayout(3, false));
		Button previewButton = new Button(status, SWT.PUSH);
		previewButton.setText("Preview");
		previewButton.addListener(SWT.Selection, e -> preview());
		spinner = new Spinner(status, SWT.NONE, 16);
		spinner.setVisible(false);
		statusLabel = new Label(status, SWT.NONE);
		statusLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		statusLabel.addMouseListener(new DoubleClickListener(this));
		addDisposeListener(e -> stopPreview());

		refreshControls();
	}

	/** Creates the format's option controls in the given composite. */
	protected abstract void createOptions(Composite parent);

	/** Shows the unit's current options in the controls. */
	protected abstract void refreshControls();

	/** A double click on the preview status runs the export. */
	void onDoubleClick() {
		if (onAction != null) onAction.run();
	}

	String formatStatus(List<Collection2> documents) {
		if (documents.isEmpty()) return "The preview found no documents";
		return "Preview of the first " + documents.size() + (documents.size() == 1 ? " document" : " documents");
	}

	/**
	 * Reads the first records that the unit would export on a background thread; the status and
	 * the receiver get them when the read ends.
	 */
	void preview() {
		stopPreview();
		if (descriptor.getSource() == null) {
			statusLabel.setText("Choose a source first");
			return;
		}
		Connection2 connection = connectionResolver.apply(descriptor.getSource().getConnectionId());
		ExportSettings settings = settingsProvider.get();
		statusLabel.setText("Loading preview ...");
		spinner.setVisible(true);
		spinner.start();
		DocumentCollector result = new DocumentCollector();
		previewTask = new ExportTask(new ProgressReporter(this, result)) {
			@Override
			protected void export() throws Exception {
				for (Object record : descriptor.previewRecords(connection, settings)) {
					if (isStopped()) return;
					result.write((Collection2) record, null);
				}
				if (previewResultReceiver != null) previewResultReceiver.accept(result.getDocuments());
			}
		};
		Thread thread = new Thread(previewTask, "AbstractExportPanel::preview");
		thread.setDaemon(true);
		thread.start();
	}

	private void stopPreview() {
		if (previewTask != null) previewTask.stop();
		previewTask = null;
	}
}
