package t3.utils.export.editor;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

import t3.utils.export.ExportFormat;
import t3.utils.export.unit.JsonExportDescriptor;

/**
 * Options panel of a JSON export: the JSON flavour (mongo shell or mongoexport) and whether the
 * documents form one array or follow each other, with a sample of the output.
 */
public class JsonOptionsPanel extends AbstractExportPanel {

	/**
	 * The unit's JSON options as the mode and flavour buttons set them; pretty printing only
	 * shapes the sample, the unit writes each document on one line.
	 */
	static final class JsonOptions {
		private final JsonExportDescriptor unit;
		private boolean pretty;

		JsonOptions(JsonExportDescriptor unit) {
			this.unit = unit;
		}

		void setArray(boolean array) {
			unit.setExportAsArray(array);
		}

		boolean isArray() {
			return unit.isExportAsArray();
		}

		void setPretty(boolean pretty) {
			this.pretty = pretty;
		}

		boolean isPretty() {
			return pretty;
		}

		void setFormat(ExportFormat format) {
			unit.setJsonFormat(format);
		}

		ExportFormat getFormat() {
			return unit.getJsonFormat();
		}
	}

	final JsonOptions options;
	Button mongoShellButton;
	Button mongoExportButton;
	Button firstModeButton;
	Button secondModeButton;
	private Label sample;

	public JsonOptionsPanel(Composite parent, JsonExportDescriptor unit, Runnable onChange, Runnable onAction,
			Function connectionResolver, Supplier queryProvider, Supplier sourceProvider, Consumer previewResultReceiver) {
		options = new JsonOptions(unit);
		super(parent, unit, onChange, onAction, connectionResolver, queryProvider, sourceProvider, previewResultReceiver);
	}

	@Override
	protected void createOptions(Composite parent) {
		parent.setLayout(new GridLayout(1, false));

		Group flavour = new Group(parent, SWT.NONE);
		flavour.setText("JSON format");
		flavour.setLayout(new GridLayout(1, false));
		flavour.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		mongoShellButton = new Button(flavour, SWT.RADIO);
		mongoShellButton.setText(ExportFormat.JSON_MONGO_SHELL.userFriendlyString + " (ObjectId(\"...\"), ISODate(\"...\"))");
		mongoShellButton.addSelectionListener(new JsonMongoShellListener(this));
		mongoExportButton = new Button(flavour, SWT.RADIO);
		mongoExportButton.setText(ExportFormat.JSON_MONGOEXPORT.userFriendlyString + " ({\"$oid\": \"...\"}, {\"$date\": \"...\"})");
		mongoExportButton.addSelectionListener(new JsonMongoExportListener(this));

		Group mode = new Group(parent, SWT.NONE);
		mode.setText("Documents");
		mode.setLayout(new GridLayout(1, false));
		mode.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		firstModeButton = new Button(mode, SWT.RADIO);
		firstModeButton.setText("Export as one JSON array");
		firstModeButton.addSelectionListener(new FirstModeSelectListener(this));
		secondModeButton = new Button(mode, SWT.RADIO);
		secondModeButton.setText("Export one document per line");
		secondModeButton.addSelectionListener(new SecondModeSelectListener(this));

		sample = new Label(parent, SWT.WRAP);
		sample.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
	}

	@Override
	protected void refreshControls() {
		boolean mongoExport = options.getFormat() == ExportFormat.JSON_MONGOEXPORT;
		mongoShellButton.setSelection(!mongoExport);
		mongoExportButton.setSelection(mongoExport);
		firstModeButton.setSelection(options.isArray());
		secondModeButton.setSelection(!options.isArray());

		String id = mongoExport ? "{\"$oid\": \"5f1d7a\"}" : "ObjectId(\"5f1d7a\")";
		String separator = options.isPretty() ? "\n  " : " ";
		String document = "{" + separator + "\"_id\": " + id + "," + separator + "\"name\": \"...\"" + (options.isPretty() ? "\n" : " ") + "}";
		String text = options.isArray() ? "[" + document + ", " + document + "]" : document + "\n" + document;
		sample.setText("Sample:\n" + text);
		sample.getParent().layout(true);
	}
}
