package t3.utils.tabs.queries.common.panes;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.bookmark.OpenTarget;

/**
 * What a dialog that creates a saved query provides: its name field, the local folders it may be
 * saved in, and the query built from its fields.
 */
public interface QueryDialogContract {

    void createNameField(Composite container, String name);

    List getLocalFolders();

    OpenTarget buildQuery() throws Exception;
}
