package t3.utils.data.importexport;

import java.nio.file.Path;

import t3.utils.data.importexport.sink.source.InputSource;
import t3.utils.export.DocsTableViewStateConverter;
import t3.utils.export.ExportContainer;

/**
 * Resolves the containers of an export run to the files that it writes.
 */
public class QueryContext {

	public Path resolvePath(DocsTableViewStateConverter container) {
		return PathResolver.resolve(container.getPath());
	}

	/**
	 * Only file system containers can be written to.
	 */
	public InputSource resolveContainer(ExportContainer container) {
		if (!(container instanceof DocsTableViewStateConverter))
			throw new IllegalArgumentException("Cannot export to " + container);
		return new InputSource(resolvePath((DocsTableViewStateConverter) container));
	}
}
