/*
 * Wraps the MongoDB profile command and the document-loading tasks behind the profiler view.
 * getProfilerStatus and setProfilerStatus run the command on the named database and turn known
 * command failures into ProfilerException constants. Setting the status re-reads it afterwards, so
 * callers get what the server reports. getProfilerPermissions builds a byte of ProfilerPermission
 * flags from the connected user's role privileges. Both loading methods pair a DocsViewEvent with
 * a QueryCallback, submit a count or page task to the immediate pool, register it in TaskRegistry
 * and hand it to DocsViewLoader.
 */
package t3.eldanex.gui.profiler;

import com.mongodb.BasicDBObjectBuilder;
import com.mongodb.MongoCommandException;
import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.commons.lang3.StringUtils;
import org.bson.Document;
import org.bson.conversions.Bson;
import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import t3.utils.query.model.DocsQuery;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionManager;
import app.utils.connman.MongoConnectionInfo;
import app.utils.connman.ReplicaConnectException;
import t3.utils.connman.errors.ConnectOptions;
import app.utils.docsview.DocsView;
import app.utils.docsview.DocsViewEvent;
import app.utils.docsview.DocsViewLoader;
import t3.utils.mongo.query.Callback2;
import t3.utils.mongo.query.CountTask;
import t3.utils.mongo.query.PageLoadTask;
import t3.eldanex.gui.profiler.model.ProfilerException;
import t3.eldanex.gui.profiler.model.ProfilerFilter;
import t3.eldanex.gui.profiler.model.ProfilerMessage;
import t3.eldanex.gui.profiler.status.ProfilerPermission;
import t3.eldanex.gui.profiler.util.ProfilerStatusReader;
import t3.utils.mongoauth.model.ActionName;
import t3.utils.mongoauth.model.DbRole;
import t3.utils.mongoauth.model.PrivilegeInfo;
import t3.utils.tasks.TaskRegistry;
import t3.utils.tasks.ThreadPools;

public class ProfilerService {

	public ProfilerFilter getProfilerStatus(Connection2 c, String databaseName) {
		if (null==c){ throw new IllegalArgumentException("Connection cannot be null or blank"); }
		if (StringUtils.isBlank(databaseName)){ throw new IllegalArgumentException("Database name cannot be null or blank"); }
		MongoDatabase db = c.getDatabase(databaseName);
		// profile set to -1 asks the server for the current profiling level without changing it,
		// and ProfilerStatusReader turns the reply into a ProfilerFilter.
		try {
			// Get profiling status
			Document result = db.runCommand((Bson) BasicDBObjectBuilder.start()
					.add("profile", -1)

					.get());

			if(null!=result) {
				return ProfilerStatusReader.read(result);
			}
		} catch (MongoCommandException ex) {
			// Order matters because code 8000 appears twice: with a CMD_NOT_ALLOWED message it
			// means UNSUPPORTED, and any other 8000 falls through to NO_PERMISSION below.
			if (ex.getErrorCode() == 8000 && (ex.getErrorMessage().contains("CMD_NOT_ALLOWED") || ex.getErrorMessage().contains("CMD_NOT_ALLOWED: profile"))){
				throw new ProfilerException(ProfilerMessage.UNSUPPORTED);
			} else if (ex.getErrorCode() == 115 && ex.getErrorCodeName().contains("CommandNotSupported")){
				throw new ProfilerException(ProfilerMessage.UNSUPPORTED);
			} else if (ex.getErrorCode() == 303 && (ex.getMessage().contains("Profile") || ex.getMessage().contains("slow query logger"))) {
				throw new ProfilerException(ProfilerMessage.UNSUPPORTED);
			} else if (ex.getErrorCode() == 13 || ex.getErrorCode() == 8000){
				throw new ProfilerException(ProfilerMessage.NO_PERMISSION);
			}
		}
		// Reached when the reply is null or a MongoCommandException matches none of the codes
		// above. Other exception types propagate unchanged.
		throw new ProfilerException(ProfilerMessage.UNABLE_TO_GET_PROFILING_STATUS);
	}

	public ProfilerFilter setProfilerStatus(Connection2 c, String databaseName, Document filter, boolean enable) throws ProfilerException {
		if (null==c){ throw new IllegalArgumentException("Connection cannot be null or blank"); }
		if (StringUtils.isBlank(databaseName)){ throw new IllegalArgumentException("Database name cannot be null or blank"); }
		MongoDatabase db = c.getDatabase(databaseName);
		try {
			// Sends profile 1 or 0 together with the given filter document. A successful reply is
			// followed by a fresh status read instead of parsing this reply.
			Document result = db.runCommand((Bson) BasicDBObjectBuilder.start()
					.add("profile", enable ? 1 : 0)
					.add("filter", filter)
					.get());

			if (result != null) {
				// Get profiling status
				return getProfilerStatus(c, databaseName);
			}
		} catch (MongoCommandException ex) {
			if (ex.getErrorCode() == 8000 && (ex.getErrorMessage().contains("CMD_NOT_ALLOWED") || ex.getErrorMessage().contains("CMD_NOT_ALLOWED: profile"))){
				throw new ProfilerException(ProfilerMessage.UNSUPPORTED);
			} else if (ex.getErrorCode() == 115 && ex.getErrorCodeName().contains("CommandNotSupported")){
				throw new ProfilerException(ProfilerMessage.UNSUPPORTED);
			} else if (ex.getErrorCode() == 303 && (ex.getMessage().contains("Profile") || ex.getMessage().contains("slow query logger"))) {
				throw new ProfilerException(ProfilerMessage.UNSUPPORTED);
			} else if (ex.getErrorCode() == 13 || ex.getErrorCode() == 8000){
				throw new ProfilerException(ProfilerMessage.NO_PERMISSION);
			}
		} catch (Exception ex){
			throw new IllegalArgumentException(ex);
		}
		throw new ProfilerException(ProfilerMessage.UNABLE_TO_SET_PROFILING_STATUS);
	}

	/**
	 * Requires non-null c and databaseName. Privileges from all of the user's roles are pooled,
	 * and each privilege is matched against databaseName or an empty database name.
	 */
	public byte getProfilerPermissions(final Connection2 c, String databaseName) {
		byte permission = 0;

		List<PrivilegeInfo> privileges = new ArrayList<>();
		if (null != c.getDbUser()){
			for (DbRole role: (List<DbRole>) c.getDbUser().getRoles()){
				privileges.addAll(role.getPrivileges());
			}
		} else {
			permission |= ProfilerPermission.ALL;
		}

		for (PrivilegeInfo p: privileges) {
			String dbResourceName = p.getResource().getDatabase();
			boolean isDbProfile = "system.profile".equals(p.getResource().getCollection());
			boolean isDbOk = databaseName.equals(dbResourceName) || "".equals(dbResourceName);

			// Example: find on database "shop", collection system.profile, checked for
			// databaseName "shop" sets VIEW only; adding enableProfiler on "shop" would also set
			// CONFIGURE.
			if (p.getActions().contains(new ActionName("find")) && isDbProfile && isDbOk) {
				permission |= ProfilerPermission.VIEW;
			}
			if (p.getActions().contains(new ActionName("enableProfiler")) && isDbOk) {
				permission |= ProfilerPermission.CONFIGURE;
			}
			if (isDbOk && (isDbProfile || "".equals(p.getResource().getCollection()))
					&& p.getActions().contains(new ActionName("anyAction"))) {
				permission |= ProfilerPermission.ALL;
			}
		}

		// NONE is OR'd in only when no other flag was set by any privilege.
		if (permission == 0){
			permission |= ProfilerPermission.NONE;
		}

		return permission;
	}

	/**
	 * Read-only status yields no message; a null filter or a writable one yields the styled OFF
	 * text.
	 */
	public StyledString getStatusMessage(ProfilerFilter profilerFilter) {
		if (null != profilerFilter && profilerFilter.isReadOnly()){
			return null;
		}
		return ProfilerMessage.OFF.getStyledFullMessage();
	}

	public void loadPagesAsync(Connection2 connection, DocsQuery query, int query_maxResultPerPage, int startIndex, DocsView docsView) {
		// A page size below 1 is raised to 1, e.g. 0 becomes 1, so the count task never gets a
		// zero limit.
		int maxResultPerPage = Math.max(query_maxResultPerPage,1);
		long start = (long)startIndex;

		DocsViewEvent loadEvent = new DocsViewEvent(query);
		Callback2 callback = createPageCallback(docsView, loadEvent);

		CountTask f = new CountTask(
				connection, query, 0, maxResultPerPage, (int) start, callback);

		// The event is attached to the view before the task starts, and the task is registered
		// under that event so it can be looked up through TaskRegistry.
		docsView.attach(loadEvent);
		Future future = (Future)ThreadPools.IMMEDIATE_POOL.submit(f);
		TaskRegistry.register(loadEvent, future, f);
		DocsViewLoader.start3(docsView, f, future, loadEvent);
	}

	public DocsViewEvent loadNextPage(Connection2 c,
	                                  DocsQuery query,
	                                  int skip,
	                                  int limit,
	                                  int batchSize,
	                                  DocsView docsView) {
		// A null query schedules nothing and returns null; otherwise the returned event identifies
		// the submitted page load.
		if (query == null) return null;

		Logger.debug(String.format("retrieving next page (%d , %d)",
				skip, batchSize));
		DocsViewEvent loadEvent = new DocsViewEvent(query);
		Callback2 callback = createPageCallback(docsView, loadEvent);
		PageLoadTask pageLoadTask = new PageLoadTask(c, query, skip, limit, batchSize, callback);
		Future<?> future = (Future<?>)ThreadPools.IMMEDIATE_POOL.submit(pageLoadTask);
		TaskRegistry.register(loadEvent, future, pageLoadTask);

		DocsViewLoader.start3(docsView, pageLoadTask, future, loadEvent);
		return loadEvent;
	}

	private Callback2 createPageCallback(DocsView docsView, DocsViewEvent event) {

		return new QueryCallback(this, docsView, event);
	}

	/**
	 * Connects to a replica member described by the given connection info.
	 * Returns null when no connection info is given or no connection was made.
	 *
	 * @param connectOptions           - options used for connecting
	 * @param replicaSetInfo           - connection info of the member
	 * @throws Exception
	 */
	public Connection2 connectReplicaMember(ConnectOptions connectOptions, MongoConnectionInfo replicaSetInfo)
			throws Exception {

		ConnectionManager cm = ConnectionManager.getInstance();
		Connection2 c;
		try {

			// A null member info returns null before the connection pool is touched.
			if (replicaSetInfo == null) return null;

			c = cm.getConnectionPool().connect(replicaSetInfo, null, connectOptions);
			if(c == null){
				return null;
			}

		} catch (ReplicaConnectException dbe) {

			// The connect failure is rethrown as a plain Exception whose text fills the message's
			// two placeholders with the options and the failure reason. The original exception is
			// not attached as the cause.
			String errorFmt = ProfilerMessage.ERROR_CONNECTING_REPLICA_MEMBER.getMessage();
			throw new Exception(
					String.format(errorFmt, connectOptions.toString(), dbe.getMessage()));
		} catch (Exception e) {

			throw e;
		}

		return c;
	}
}
