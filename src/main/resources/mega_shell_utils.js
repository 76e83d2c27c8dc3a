prompt = "";
// IntelliShell extensions, loaded into mongosh or the legacy mongo shell when it starts (AbstractShell.start).
// The shell reads its input line by line, so each statement stands on one line.
var __t3_redirect_queries = false, __t3_query_redirect_not_available_message = "";
function __t3_host(m) { return m.host || String(m._uri || "").replace(/^mongodb(\+srv)?:\/\/([^@\/]*@)?/, "").split(/[\/?]/)[0]; }
function __t3_users() { try { return (db.runCommand({connectionStatus: 1}).authInfo.authenticatedUsers || []).map(function (u) { return u.user; }).join(","); } catch (e) { return ""; } }
function __t3_status() { var m = db.getMongo(); return {statusOk: true, host: __t3_host(m), db: db.getName(), users: __t3_users(), prompt: db.getName() + "> ", readPrefMode: String(m.getReadPrefMode() || "primary"), readPrefTagSets: JSON.stringify(m.getReadPrefTagSet() || [])}; }
function __t3_environment() { var global = this; return {"": Object.keys(global).filter(function (k) { return k.indexOf("__t3_") !== 0; }).map(function (k) { return [k, k, typeof global[k]]; })}; }
function __t3_getState(fetchStatus, fetchEnvironment, includeQueryRedirection) { var state = {}; if (fetchStatus) { state.status = __t3_status(); } if (fetchEnvironment) { state.environment = __t3_environment(); } print(JSON.stringify(state)); }
