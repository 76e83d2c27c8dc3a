/*
 * Picks the options panel for an export descriptor from its format. It casts the descriptor to the
 * matching subtype and hands the same parent, callbacks and providers to each panel constructor.
 * onChange and onAction are plain runnables. The connection resolver, the query and source
 * suppliers and the preview-result consumer are raw types that are passed through unchanged.
 */
package t3.utils.export.editor;

import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import t3.utils.export.unit.CollectionExportDescriptor;
import t3.utils.export.unit.CsvExportDescriptor;
import t3.utils.export.unit.ExportDescriptor;
import t3.utils.export.unit.JsonExportDescriptor;
import t3.utils.export.unit.MongoDumpExportDescriptor;
import t3.utils.export.unit.SqlExportDescriptor;

public class ExportPanelFactory {

	public static AbstractExportPanel create(
				Composite parent,
				ExportDescriptor exportUnit,
				Runnable onChange,
				Runnable onAction,
				Function connectionResolver,
				Supplier queryProvider,
				Supplier sourceProvider,
				Consumer previewResultReceiver) {
		// Each cast assumes the descriptor's subtype agrees with the format it reports; if they
		// disagree, a ClassCastException is thrown.
		switch (exportUnit.getFormat()) {
		case JSON:
			return new JsonOptionsPanel(parent, (JsonExportDescriptor) exportUnit, onChange, onAction, connectionResolver, queryProvider, sourceProvider, previewResultReceiver);
		case CSV:
			return new CsvOptionsPanel(parent, (CsvExportDescriptor) exportUnit, onChange, onAction, connectionResolver, queryProvider, sourceProvider, previewResultReceiver);
		case MONGODUMP:
			return new MongoDumpOptionsPanel(parent, (MongoDumpExportDescriptor) exportUnit, onChange, onAction, connectionResolver, queryProvider, sourceProvider, previewResultReceiver);
		case COLLECTION:
			return new CollectionOptionsPanel(parent, (CollectionExportDescriptor) exportUnit, onChange, onAction, connectionResolver, queryProvider, sourceProvider, previewResultReceiver);
		case SQL:
			return new SqlOptionsPanel(parent, (SqlExportDescriptor) exportUnit, onChange, onAction, connectionResolver, queryProvider, sourceProvider, previewResultReceiver);
		}
		// A format with no case above falls through to this point, and the caller gets null
		// instead of a panel.
		return null;
	}
}
