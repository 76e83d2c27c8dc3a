/*
 * Keeps the collection history feature in step with the license, the user's choices and the
 * connection tree, using static methods over the shared AppSettings singleton. Settings are saved
 * before any UI follow-up. The license refresh and both enabling paths end with runAfterSync,
 * which waits for each connection in the tree to be revealed and then runs a follow-up task on a
 * background thread. Disabling records the previous enabled flag as "was in use", and
 * refreshHistoryState reads that flag back to turn history on again. Open collection viewers are
 * found by scanning editor tabs and are closed by disposing their tab items.
 */
package t3.eldanex.gui.collectionhistory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import eldanex.gui.ConnectionTreeView;
import eldanex.gui.TabOpener;
import eldanex.mongodb.app.AppController;
import app.utils.AppInfo;
import app.utils.BackgroundTask;
import app.utils.LicenseType;
import app.utils.connman.Connection2;
import app.utils.connman.HistorySetting;
import app.utils.connman.MongoConnectionInfo;
import t3.utils.gui.dialogs.Dialogs;
import app.utils.uuid.AppSettings;
import t3.utils.telemetry.Telemetry;
import t3.utils.tree.DatabaseNode;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.tabs.ComboField;
import t3.utils.widgets.tabs.Editor;
import t3.utils.widgets.tabs.ItemHandler;

public class CollectionHistoryHelper {

	/**
	 * Brings the collection history state in line with the current license.
	 * <p>
	 * 		On the free edition, closes all open collection viewers and disables collection history,
	 * 		remembering the previous setting. Otherwise, if the account status allows it, re-enables
	 * 		collection history when it was enabled before.
	 */
	public static void refreshHistoryState() {
		if(AppInfo.getLicense().getEdition()==LicenseType.FREE) {
			//Dispose all open collection viewers
			for(CollectionViewer viewer : findOpenRestoreDialogs()) {
				viewer.getItem().dispose();
			}
			
			AppSettings.getInstance().setCollectionHistoryWasInUse(AppSettings.getInstance().isEnableCollectionHistory());
			AppSettings.getInstance().setEnableCollectionHistory(false);
			AppSettings.getInstance().save();
		}
		else if(AppInfo.getAccount().getStatus().isValid()) {
			Optional<Boolean> setting = AppSettings.getInstance().getCollectionHistoryWasInUse();
			// An absent value means no earlier state was recorded, and the setting is then left as
			// it is.
			if(setting.isPresent() && setting.get()) {
				AppSettings.getInstance().setEnableCollectionHistory(true);
				AppSettings.getInstance().save();
			}
		}
		
		// Runs in every branch, including when neither condition holds; with an empty task, the
		// only effect is the reveal request for each connection.
		runAfterSync(() -> {});
	}

	public static void enableCollectionHistory() {
		AppSettings.getInstance().setEnableCollectionHistory(true);
		AppSettings.getInstance().save();
		
		runAfterSync(() -> {});
	}
	
	public static void disableCollectionHistory() {
		// Stored before the flag is cleared; reversing the order would always record false.
		AppSettings.getInstance().setCollectionHistoryWasInUse(AppSettings.getInstance().isEnableCollectionHistory());
		AppSettings.getInstance().setEnableCollectionHistory(false);
		AppSettings.getInstance().save();
		
		TabOpener.getCurrent().getViewTree().refreshView(false);
		
		//Close all open collection viewers
		for(CollectionViewer viewer : findOpenRestoreDialogs()) {
			viewer.getItem().dispose();
		}
	}
	
	public static List<CollectionViewer> findOpenRestoreDialogs() {
		List<CollectionViewer> foundViewers = new ArrayList<>();
		// The result of Editor.getAll() is cast unchecked. Null or disposed editors are skipped,
		// and an empty list is returned when no CollectionViewer tab is open.
		for(Editor editor : (Collection<Editor>) Editor.getAll()) {
			if(editor!=null && !editor.isDisposed()) {
				for(ComboField field : editor.getTabs()) {
					ItemHandler handler = field.getHandler();
					if(handler instanceof CollectionViewer) {
						foundViewers.add(((CollectionViewer)handler));
					}
				}
			}
		}
		
		return foundViewers;
	}
	
	public static void promptToEnableHistory(Shell shell, Connection2 connection, String dbName, String collName) {
		HistorySetting historySetting = connection.getOptions().getHistorySetting();
		// An absent override counts as true, so the prompt only appears for collections that have
		// an override stored as false.
		boolean restdfOverride = (Boolean) connection.getCollectionHistoryOverride(dbName, collName).orElse(true);
		if(!isHistoryAvailable() || historySetting == HistorySetting.NEVER_ENABLED || restdfOverride) {
			return;
		}
		else if(AppSettings.getInstance().getAppSettingsStore().getInt("EnableCollectionHistoryNotificationKey")>=0 || AppSettings.getInstance().isEnableCollectionHistory()) {
			return;
		}
		
		int choice = Dialogs.ask(
			shell,
			"Enable Collection History",
			"Documents deleted through the collection viewer can now be restored through the Collection History section of the connection tree.\nWould you like to enable this feature?\n\nCollection History can be managed through the preferences, or for each individual connection through the Collection Manager.",
			MessageDialog.INFORMATION,
			new String[] {"Enable", "Don't enable"},
			0);
		
		// The raw choice is stored even when it is neither button index; in that case the setting
		// below is left unchanged.
		AppSettings.getInstance().getAppSettingsStore().putInt("EnableCollectionHistoryNotificationKey", choice);
		
		if(choice == 0) {
			Telemetry.INSTANCE.logCollectionHistoryEnabledViaSuggestDialog();
			AppSettings.getInstance().setEnableCollectionHistory(true);
			AppSettings.getInstance().save();
			
			// The reveal runs only after every connection's reveal request has finished or five
			// seconds have passed.
			runAfterSync(() -> revealHistoryNode(connection, dbName, collName));
		}
		else if(choice == 1) {
			AppSettings.getInstance().setEnableCollectionHistory(false);
			AppSettings.getInstance().save();
		}
	}
	
	private static void runAfterSync(Runnable task) {
		List<Connection2> activeConnections = TabOpener.getCurrent().getViewTree().getConnections();
		AppController appController = TabOpener.getCurrent().getMongoService();
		// One count per connection; with no connections the count is zero and the await returns at
		// once.
		CountDownLatch latch = new CountDownLatch(activeConnections.size());
		
		for(Connection2 connection : activeConnections) {
			appController.revealNodeThen(connection, null, () -> latch.countDown());
		}
		
		new BackgroundTask(() -> {
			try {
				try {
					// Waits at most five seconds; on timeout or interruption the task still runs,
					// even if some connections never finished.
					latch.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException exception) {}
				
				task.run();
			} catch (Exception e) {
				Logger.error(e);
				// Exceptions from the task are logged, and the background thread's interrupt flag
				// is set.
				Thread.currentThread().interrupt();
			}
		}, "Terminal statement executor").start();
	}
	
	private static void revealHistoryNode(Connection2 connection, String database, String collection) {
		// The error passed to the refresh callback is ignored. The tree work is handed to
		// WidgetUtils.syncExec because the caller runs as a background task.
		connection.refreshDatabase(database, (error) -> WidgetUtils.syncExec(() -> {
			//Expand this collection's tree
			ConnectionTreeView connectionTree = TabOpener.getCurrent().getViewTree();
			DatabaseNode dbNode = connectionTree.getConnectionNode(connection).findDatabase(database);
			connectionTree.getTreeViewer().expandToLevel(dbNode, 1);
			// An unloaded database node is loaded with a no-op callback before its collection node
			// is looked up and expanded.
			if(!dbNode.isLoaded()) {
				dbNode.load((nodeLoader)->{});
			}
			
			connectionTree.getTreeViewer().expandToLevel(dbNode.findCollection(collection), 1);
		}));
	}
	
	public static boolean isHistoryEnabledFor(HistorySetting connectionHistorySetting, MongoConnectionInfo connectionInfo) {
		// Example: GLOBAL_DEFAULT follows the app-wide flag, ALWAYS_ENABLED gives true and any
		// other setting gives false. A read-only connection or a restricted license gives false in
		// every case.
		return isHistoryAvailable() && !connectionInfo.isReadOnly() && (connectionHistorySetting==HistorySetting.GLOBAL_DEFAULT ? AppSettings.getInstance().isEnableCollectionHistory() : connectionHistorySetting == HistorySetting.ALWAYS_ENABLED);
	}
	
	public static boolean isHistoryAvailable() {
		return !AppInfo.getLicense().isRestricted(); 
	}
}
