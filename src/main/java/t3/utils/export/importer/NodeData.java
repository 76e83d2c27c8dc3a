package t3.utils.export.importer;

import java.nio.file.Path;

/**
 * The data of one node of the restore collection tree, as handed to {@link NodeDataChangedListener}s:
 * the name it is imported as and the dump file or folder it comes from.
 */
public interface NodeData {

  String getName();

  Path getPath();
}
