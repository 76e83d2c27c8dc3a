package t3.utils.export.importer;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * Content of the JSON import table: the rows are the {@link ImportEntry}s of the input list.
 */
class JsonImportContentProvider implements IStructuredContentProvider
{
	@Override
	public Object[] getElements(Object inputElement)
	{
		return inputElement instanceof List ? ((List<?>)inputElement).toArray() : new Object[0];
	}
}
