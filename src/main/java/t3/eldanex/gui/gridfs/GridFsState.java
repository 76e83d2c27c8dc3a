package t3.eldanex.gui.gridfs;

/**
 * Which file actions of the GridFS menu the open bucket allows; a new state, as used when no
 * bucket is open, allows none of them.
 */
public class GridFsState {

	public boolean viewFileEnabled;
	public boolean renameFileEnabled;
	public boolean editMetaEnabled;
	public boolean saveFileEnabled;
	public boolean removeFileEnabled;
	public boolean addFileEnabled;
}
