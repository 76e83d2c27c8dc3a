/*
 * Export listener that turns the documents collected for an ExportPage into preview rows. When the
 * task completes, it builds column definitions from the documents and page.targetCollection on the
 * calling thread, and sets them as the masking table if the page has none yet. It then moves to
 * the UI thread to prepare each document, format it as JSON text and show the rows. A stopped task
 * clears the preview and a failed one shows the error message. Each UI step first checks that the
 * preview widget is still alive.
 */
package t3.utils.export.importer;

import java.util.List;
import java.util.stream.Collectors;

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

class DataPreviewCallback implements ExportListener
{
	final ExportPage page;
	final DocumentCollector dataSource;

	DataPreviewCallback(ExportPage page, DocumentCollector dataSource)
	{
		this.page = page;
		this.dataSource = dataSource;
	}

	@Override
	public void onComplete(ExportTask task)
	{
		JsonFormatter formatter = new JsonFormatter();
		List<Collection2> documents = dataSource.getDocuments();
		ColumnDef columns = CollectionEntry.createColumns(
				page.targetCollection, documents, true, true, true);

		// Only a missing masking table is filled; a table that is already set is kept as it is.
		if (page.maskingModel.getTable() == null)
		{
			page.maskingModel.setTable(new TableNode(columns));
		}

		// The column definitions are built before this point, off the UI callback; document
		// preparation and formatting run inside it.
		WidgetUtils.runOnUi(() ->
		{
			documents.forEach(DocumentPreparer::prepare);

			List rows = (List)documents.stream()
					.map(ma -> formatter.getOptions().format(ma).text)
					.collect(Collectors.toList());

			// The page may have been closed while the task ran, and SWT throws on access to a
			// disposed widget.
			if (WidgetUtils.isDisposed(page.preview))
			{
				return;
			}

			page.preview.setBusy(false);
			page.preview.setRows(rows);
		});

	}

	@Override
	public void onStop(ExportTask task)
	{
		WidgetUtils.runOnUi(() ->
		{
			if (WidgetUtils.isDisposed(page.preview))
			{
				return;
			}
			page.preview.setBusy(false);
			page.preview.clear();
		});
	}

	@Override
	public void onFailure(ExportTask task, Throwable error)
	{
		WidgetUtils.runOnUi(() ->
		{
			if (WidgetUtils.isDisposed(page.preview))
			{
				return;
			}
			page.preview.setBusy(false);
			page.preview.setErrorMessage(error.getMessage());
		});
	}
}
