/*
 * Export listener that fills an ImportPage's preview with the documents read for one ImportEntry.
 * On completion, everything runs on the UI thread. It builds columns from the collected documents
 * and sets them in the entry's own masking model when that model has no table. It then prepares
 * each document and formats it as JSON text. The rows are shown only while the entry's row is
 * still the first selected index. A stop clears the preview and a failure shows the error message,
 * each after a disposal check.
 */
package t3.utils.export.importer;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskingModel;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.TableNode;
import t3.documents.DocumentPreparer;
import app.utils.CollectionEntry;
import app.utils.document.Collection2;
import t3.utils.json.JsonFormatter;
import t3.utils.common.task.core.ExportListener;
import t3.utils.common.task.core.ExportTask;
import t3.utils.data.importexport.sink.DocumentCollector;
import t3.utils.sqlexport.model.ColumnDef;
import t3.utils.widgets.WidgetUtils;

class JsonPreviewCallback implements ExportListener
{
	final DocumentCollector dataSource;
	final ImportEntry entry;
	/**
	 * Row of entry in page.table when this preview was requested; it is compared with the current
	 * first selection to drop results that are out of date.
	 */
	final Integer index;
	final ImportPage page;

	JsonPreviewCallback(ImportPage page,
			DocumentCollector dataSource,
			ImportEntry entry,
			Integer index )
	{
		this.page = page;
		this.dataSource = dataSource;
		this.entry = entry;
		this.index = index;
	}

	@Override
	public void onComplete( ExportTask task )
	{
		DocumentCollector source = dataSource;
		ImportEntry entryRef = entry;
		Integer indexRef = index;

		WidgetUtils.runOnUi( () -> {

			JsonFormatter formatter = new JsonFormatter( );
			List<Collection2> documents = source.getDocuments( );
			ColumnDef columns = CollectionEntry.createColumns(
					page.targetCollection, documents, true, true, true );

			// The masking table goes to this entry's own model, not to one shared by the page, so
			// each entry keeps its own columns.
			DataMaskingModel maskingModel = entryRef.getMaskingModel( );
			if ( maskingModel.getTable( ) == null )
			{
				maskingModel.setTable( new TableNode( columns ) );
			}

			documents.forEach( DocumentPreparer::prepare );

			List rows = documents.stream( )
					.map( ma -> formatter.getOptions( ).format( ma ).text )
					.collect( Collectors.toList( ) );
			// If the preview has been disposed, the rows already formatted are simply dropped.
			if ( WidgetUtils.isDisposed( page.preview ) )
				return;
			// only show the preview if its entry is still the selected one
			if ( !( page.table.getSelectedIndices( ).isEmpty( ) )
					&& Objects.equals( page.table.getSelectedIndices( ).get( 0 ), indexRef ) )
			{
				// For example, if the preview was requested for index 2 and the user has since
				// moved to row 3, the first selected index is 3, so these rows are skipped and the
				// busy state is left for the newer request.
				page.preview.setBusy( false );
				page.preview.setRows( rows );
			}

		} );

	}

	@Override
	public void onStop( ExportTask task )
	{
		WidgetUtils.runOnUi( () -> {
			if ( WidgetUtils.isDisposed( page.preview ) )
				return;
			page.preview.setBusy( false );
			page.preview.clear( );
		} );
	}

	@Override
	public void onFailure( ExportTask task, Throwable error )
	{
		WidgetUtils.runOnUi( () -> {
			if ( WidgetUtils.isDisposed( page.preview ) )
				return;
			page.preview.setBusy( false );
			page.preview.setErrorMessage( error.getMessage( ) );
		} );
	}
}
