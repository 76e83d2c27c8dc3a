package t3.utils.data.importexport.unit;

import java.util.UUID;

/**
 * One source-to-target step of an export job, known by its id; incremental execution exports
 * only the documents added since the last run, tracked by a field.
 */
public interface ExportUnit {

	UUID getId();

	boolean isIncrementalExecution();

	void setIncrementalExecution(boolean incrementalExecution);

	/**
	 * The field whose value tells which documents the last incremental run exported.
	 */
	String getPyloFieldName();

	void setPyloFieldName(String pyloFieldName);

	void addListener(ExportUnitListener listener);

	void removeListener(ExportUnitListener listener);
}
