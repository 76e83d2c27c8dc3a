/*
 * Turns MongoDB user and role command results into DbUser, DbRole and PrivilegeInfo objects, and
 * turns those objects back into createUser, updateUser, dropUser, createRole and updateRole
 * command documents. Each command document is either run against a MongoDatabase or rendered as a
 * shell script made of "use <db>" and db.runCommand(...). A static table of privilege actions is
 * loaded from a CSV resource at class load; it supplies action descriptions and filters the
 * actions offered for a server version. The asynchronous public methods pass a task object and a
 * callback object to OperationRunner.runWith, handing both the same mutable list, DbItem or
 * one-element array. The synchronous helpers send commands with primary read preference and throw
 * when CommandResults.isOk rejects the reply.
 */
package t3.utils.mongoauth;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.mongodb.ReadPreference;
import com.mongodb.client.MongoDatabase;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.math3.util.Pair;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.DbRefLink;
import app.utils.TriConsumer;
import t3.utils.commands.CommandResults;
import app.utils.connman.Connection2;
import t3.utils.connman.version.MongoServerVersion;
import t3.utils.mongo.DocumentCodec;
import t3.utils.json.JsonFormatter;
import t3.utils.extjson.JsonParser2;
import t3.utils.mongo.ops.OperationRunner;
import app.utils.docsview.ViewNode;
import app.utils.document.ArrayField;
import app.utils.document.Collection2;
import app.utils.document.Database;
import app.utils.document.DocumentNode;
import app.utils.document.FieldType;
import t3.utils.export.ExportFormat;
import t3.utils.mongoauth.model.ActionName;
import t3.utils.mongoauth.model.DbItem;
import t3.utils.mongoauth.model.DbResource;
import t3.utils.mongoauth.model.DbRole;
import t3.utils.mongoauth.model.DbUser;
import t3.utils.mongoauth.model.PrivilegeInfo;
import t3.utils.mongoauth.model.RoleType;
import t3.utils.jsoneditor.JsonValidationException;

public class MongoRoleManager {
	private static final String ROLES_KEY = "roles";

    static {
        // Runs once when the class loads, so rolePrivileges is filled before any static or
        // instance method reads it.
        initialize();
    }

    // Action name -> (description, first version, last version)
    private static Map rolePrivileges;

    /**
     * Used only by getUserDocument to turn JSON text into a Collection2.
     */
    private final JsonParser2 converter = new JsonParser2();

    /**
     * Each CSV line is "action,versions,description". The versions field is either "min" or
     * "min-max", and a trailing "-" with nothing after it means there is no upper bound. Each
     * parsed line is stored under its action name, and a later line with the same name replaces an
     * earlier one.
     */
    static private void initialize() {
        rolePrivileges = new HashMap();

        String dataFile = "/t3/eldanex/mongodb/privilegeActionsMongoDB30.csv";
        InputStream inp = MongoRoleManager.class.getResourceAsStream(dataFile);
        BufferedReader reader = null;
        // When the resource is missing, the map stays empty. getAvailablePrivileges then returns
        // no actions, and getActionDescription returns "" for every name.
        if (null == inp) {
        	Logger.error("Failed to access the list of available " +
        			"mongodb actions");
        	return;
        }
        try {
        	// The charset is named explicitly, so the descriptions do not depend on the platform's
        	// default encoding.
        	reader = new BufferedReader(new InputStreamReader(inp, "UTF-8"));
        	Stream<String> lines = reader.lines();
        	lines.forEach((line) -> {
                // A limit of 3 keeps any commas inside the description in elements[2]. For
                // example, "x,1.0,a, b" splits into "x", "1.0" and "a, b".
                String[] elements = line.split(",", 3);
                String actionName = elements[0];
                String version;
                String lastVersion = null;
                // Splits at the first "-". "3.0-3.4" gives version "3.0" and lastVersion "3.4".
                // "3.0-" gives version "3.0" and leaves lastVersion null.
                if (elements[1].contains("-")) {
                    int pos = elements[1].indexOf("-");
                    version = elements[1].substring(0,pos);
                    String vString = elements[1].substring(pos+1);
                    if (!vString.equals("")) {
                        lastVersion = vString;
                    }
                }
                else {
                    version = elements[1];
                }
                String descr = elements[2];
                if (elements.length == 3) {
                    MongoServerVersion.parseOr(version, null);
                    // The DbRefLink fields are filled in the order description, minimum version,
                    // maximum version. getAvailablePrivileges and getActionDescription read them
                    // back as first, second and third, so this order must not change.
                    rolePrivileges.put(
                    		actionName, 
                    		new DbRefLink(
                    				descr,
                    				MongoServerVersion.parseOr(version, null), 
                    				(lastVersion == null ? 
                    					null : 
                    					MongoServerVersion.parseOr(lastVersion, null))
                    		));
                }
                else {
                	Logger.warn("Unexpected privilege line: " + line);
                }
        	});
        } catch (UnsupportedEncodingException ex) {
        }
    }

    /**
     * Reads the "users" array of a usersInfo reply. Each user is tagged with the database name
     * supplied by the caller, not a field of the entry. The entry's inheritedPrivileges are parsed
     * once and attached to every direct role and every inherited role of that user. It returns
     * silently when doc is null or has no "users" key.
     */
    public static void addUsers(Document doc, String db, DbItem mo) {
    	if (doc == null ||
    		!doc.containsKey("users"))
    		return;
    	List<Document> userList = 
    			doc.getList("users", Document.class);
    	for (Document d: userList) {
            String userName = d.getString(
            		"user");
            DbUser user = new DbUser(userName, db);
            Document customData = 
	            d.get("customData", Document.class);
            user.setCustomData(
            		DocumentCodec.fromDocument(customData));
            // This single list object is passed to addInheritedPrivileges on every role of this
            // user.
            List<PrivilegeInfo> inheritedPrivileges = 
                parsePrivileges(
                		d.getList(
                				"inheritedPrivileges", 
                				Document.class));
                
            // Get all roles directly assigned to this user.
            List<DbRole> roles = parseRoles(
            		d.getList(
            				"roles", 
            				Document.class));
            // Add inherited privileges to direct roles.
            for (DbRole role: roles) {
            	role.addInheritedPrivileges(inheritedPrivileges);
            }
            // Direct roles are set first. The inherited roles are then appended one by one with
            // addRole, after the direct ones.
            user.setRoles(roles);
            
            
            // Add the inherited roles to the user.
            roles = 
                parseRoles(
	            	d.getList(
	            			"inheritedRoles", 
	            			Document.class));
            // Add inherited privileges to inherited roles.
            for (DbRole role: roles) {
            	role.addInheritedPrivileges(inheritedPrivileges);
            }
            roles.forEach(user::addRole);
            mo.addUser(user);
    	}
    }

    /**
     * Builds at most one user from the "authInfo" section. The name and database come from the
     * first "authenticatedUsers" entry, and the roles from "authenticatedUserRoles". It returns
     * without adding anything when doc is null, authInfo is absent, or the user list is empty.
     */
    public static void addAuthenticatedUser(Document doc, DbItem mo) {
    	if (doc == null || 
    		!doc.containsKey(
    			"authInfo"))
    		return;
        Document authInfo = doc.get(
        		"authInfo", 
        		Document.class);
        DbUser user = null;
        if (authInfo.containsKey(
        	"authenticatedUsers")) 
        {
            List<Document> userList = 
            	authInfo.getList(
            		"authenticatedUsers", 
            		Document.class);
            if (userList.isEmpty())
            	return;
            // Later entries in authenticatedUsers are ignored.
            Document userDoc = userList.get(0);
            user = new DbUser(
            	userDoc.getString(
            		"user"),
						userDoc.getString(
							"db"));
        }
        if (authInfo.containsKey(
        	"authenticatedUserRoles")) 
        {
            List<Document> roleList = 
                authInfo.getList(
                	"authenticatedUserRoles", 
                	Document.class);
            user.setRoles(parseRoles(roleList));
        }
        // user is still null when authInfo had no "authenticatedUsers" key, and nothing is added
        // in that case.
        if (user != null)
        	mo.addUser(user);
    }

    /**
     * Maps each privilege document to a PrivilegeInfo built from its resource's db and collection
     * strings and its action names. Null or empty input gives a new empty list. Unlike
     * parsePrivilege, it does not look at the cluster or anyResource flags and leaves the action
     * descriptions unset.
     */
    public static List<PrivilegeInfo> parsePrivileges(
        List<Document> privList) {
        List<PrivilegeInfo> mongoPrivilegeInfos = 
        	new ArrayList<PrivilegeInfo>();        
        if (null == privList || 
        	privList.isEmpty()) 
        {
        	return mongoPrivilegeInfos;
        }
        for (Document d: privList) {
            Document resourceDoc = 
            	d.get(
            		"resource", 
            		Document.class);
            String db = resourceDoc.getString(
            	"db");
            String collection = resourceDoc.getString(
            	"collection");
            List<String> actions = 
            	d.getList(
            		"actions", 
            		String.class);
            List<ActionName> pas = 
            	new ArrayList<>();
            for (String actionName: actions) {
            	pas.add(
            		new ActionName(actionName));
            }
            DbResource resource = 
            	DbResource.of(
            		db, 
            		collection);
            PrivilegeInfo mpi = 
            	new PrivilegeInfo(resource);
            mpi.setActions(pas);
            mongoPrivilegeInfos.add(mpi);
        }
        return mongoPrivilegeInfos;
    }

    /**
     * Keeps only the "role" and "db" fields of each entry. Null or empty input gives a new empty
     * list that callers may add to.
     */
    private static List<DbRole> parseRoles(List<Document> roleList) {
        List<DbRole> roles = 
        	new ArrayList<>();
        if (null == roleList || 
        	roleList.isEmpty()) 
        {
            return roles;
        }
        for (Document d: roleList) {
            String roleName = d.getString(
            	"role");
            String dbName = d.getString("db");
            roles.add(
            	new DbRole(
            		roleName, 
            		dbName));
        }
        return roles;
    }

    /**
     * The same roles list goes to RolesInfoRunner and ItemCallbackRunner, so the callback works on
     * the list the task was given. The view argument of runWith is null here, whereas the other
     * entry points pass a ViewNode.
     */
    public void listRoles(
    	Connection2 am, 
    	String serverName, 
    	boolean showBuiltinRoles, 
    	boolean showPrivileges, 
    	Function errorHandler, 
    	Consumer listeners) 
    {
    	ArrayList<DbRole> roles = new ArrayList<>();
    	OperationRunner.runWith(
    		new RolesInfoRunner(
    			this, 
    			am, 
    			serverName, 
    			showBuiltinRoles, 
    			showPrivileges, 
    			roles), 
    		null, 
    		new ItemCallbackRunner(
    			this, 
    			listeners, 
    			errorHandler, 
    			roles)
    	);
    }

	/**
	 * isBuiltin true gives BUILTIN and false gives USER. When the key is absent, the type is left
	 * as DbRole's default.
	 */
	private DbRole parseRole(Document resultDoc) {
	    DbRole role = new DbRole();
	    role.setName(resultDoc.getString("role"));
	    role.setDatabase(resultDoc.getString("db"));
	    if (resultDoc.containsKey("isBuiltin")) {
	        if (resultDoc.getBoolean("isBuiltin")) {
	            role.setType(RoleType.BUILTIN);
	        }
	        else
	            role.setType(RoleType.USER);
	    }
	    return role;
	}

	/**
	 * cluster is checked before anyResource, and a missing flag counts as false. For a plain
	 * resource, a null db or collection becomes "". For example, {db:"sales"} yields
	 * DbResource.of("sales", ""). buildResourceDocument writes these same three shapes back.
	 */
	private DbResource parseResource(Document resourceDoc) {
	    DbResource resource;
	    if (resourceDoc.getBoolean("cluster", false)) {
	    	resource = DbResource.cluster();
	    }
	    else if (resourceDoc.getBoolean("anyResource", false))
	    	resource = DbResource.anyResource();
	    else {
	    	String db = Strings.nullToEmpty(
	    		resourceDoc.getString(
	    			"db"));
	    	String collection = 
	    		Strings.nullToEmpty(
	    			resourceDoc.getString(
	    				"collection"));
	    	resource = 
	    		DbResource.of(
	    			db, 
	    			collection);
	    }
	    return resource;
	}

	/**
	 * Unlike the static parsePrivileges, this handles cluster and anyResource resources and fills
	 * each action's description from the CSV table. Actions are appended to the list returned by
	 * pi.getActions(), so a new PrivilegeInfo must provide a mutable list there.
	 */
	PrivilegeInfo parsePrivilege(Document privDoc) {
	    PrivilegeInfo pi = new PrivilegeInfo();
	    Document resourceDoc = 
	    	privDoc.get(
	    		"resource", 
	    		Document.class);
	    DbResource resource = parseResource(
	    	resourceDoc);
	    pi.setResource(resource);
	    List<String> actions = 
	    	privDoc.getList("actions", String.class);
	    for (String actionName: actions) {
	        ActionName pa = new ActionName(actionName);
	        pa.setDescription(getActionDescription(actionName));
	        pi.getActions().add(pa);
	    }
	    return pi;
	}

	/**
	 * Builds a bare name and database reference for the roles and inheritedRoles arrays, with
	 * nulls turned into "". No type, privileges or nested roles are set.
	 */
	private DbRole parseRoleReference(Document resultDoc) {
	    DbRole role = new DbRole();
	    role.setName(Strings.nullToEmpty(
	    			resultDoc.getString("role")));
	    role.setDatabase(Strings.nullToEmpty(
	    			resultDoc.getString("db")));
	    return role;
	}

	/**
	 * Returns an empty list without contacting the server when serverName is not among
	 * am.getDatabaseNames(). Otherwise it runs rolesInfo:1 with the two flags. A rejected reply
	 * throws IllegalArgumentException carrying the reply JSON, and a reply without a "roles" array
	 * throws RuntimeException. In each role document, the privileges, inheritedPrivileges, roles
	 * and inheritedRoles arrays are optional.
	 */
	public ArrayList<DbRole> fetchRoles(
			Connection2 am, 
			String serverName, 
			boolean showBuiltinRoles, 
			boolean showPrivileges) 
	{
		if (!am.getDatabaseNames().contains(serverName))
			return new ArrayList<>();
		MongoDatabase database = am.getDatabase(serverName);
		    
		Document cmd = 
		new Document(
			"rolesInfo", 
			1)
			.append(
				"showBuiltinRoles", 
				showBuiltinRoles)
			.append(
				"showPrivileges", 
				showPrivileges);
		Document result	= 
				database.runCommand(
					cmd, 
					ReadPreference.primary());
		if (!CommandResults.isOk(result)) {
		    throw new IllegalArgumentException(result.toJson()); 
		}
		List<Document> resultDocs = result.getList(
			"roles", 
			Document.class);
		if (resultDocs == null) {
			Logger.warn(
				"Failed to retrieve role information.");
		    throw new RuntimeException("Failed to retrieve role information.");
		}
		ArrayList<DbRole> roles = new ArrayList<>();
		for (Document resultDoc: resultDocs) {
		    DbRole role = parseRole(resultDoc);
		    // Add privileges.
		    List<Document> privs = 
		    		resultDoc.getList(
		    				"privileges", 
		    				Document.class);
		    if (privs != null) {
			    for (Document privDoc: privs) {
			        PrivilegeInfo pi = parsePrivilege(
			        	privDoc);
			        role.getPrivileges().add(pi);
			    }
		    }
		    // Add inherited privileges.
		    List<Document> inhPrivs = 
			    resultDoc.getList(
			    	"inheritedPrivileges", 
			    	Document.class);
		    if (inhPrivs != null) {
				for (Document privDoc: inhPrivs) {
				    PrivilegeInfo pi = parsePrivilege(privDoc);
				    role.getInheritedPrivileges().add(pi);
				}
		    }
		    // Add roles.
		    List<Document> roleRefs = resultDoc
		    		.getList("roles", 
		    				Document.class);
		    if (roleRefs != null) {
			    for (Document roleRefDoc: roleRefs) {
			        DbRole r = parseRoleReference(
			        	roleRefDoc);
			        role.getRoles().add(r);
			    }
		    }
		    // Add inherited roles.
		    List<Document> inheritedRoleRefs = 
		    	resultDoc.getList(
		    		"inheritedRoles", 
		    		Document.class);
		    if (inheritedRoleRefs != null) {
				for (Document roleRefDoc: inheritedRoleRefs) {
				    DbRole r = parseRoleReference(
				    	roleRefDoc);
				    role.getInheritedRoles().add(r);
				}
		    }
		    roles.add(role);
		}
		return roles;
	}
	
	/**
	 * Parses roles the same way as fetchRoles, with three differences. It appends into the
	 * caller's list rather than returning a new one, it does not check that the database exists,
	 * and a missing "roles" array only logs a warning and returns. Roles parsed before an
	 * exception stay in the caller's list.
	 */
	void collectRoles(
		Connection2 am, 
		String serverName,  
		boolean showBuiltinRoles, 
	    boolean showPrivileges, 
	    ArrayList<DbRole> roles) 
	{
		MongoDatabase database = am.getDatabase(serverName);
		    
		Document cmd = new Document(
			"rolesInfo", 
			1)
		.append(
			"showBuiltinRoles", 
			showBuiltinRoles)
		.append(
			"showPrivileges", 
			showPrivileges);
		Document result = 
				database.runCommand(
					cmd, 
					ReadPreference.primary());
		if (!CommandResults.isOk(result)) {
		    throw new IllegalArgumentException(result.toJson()); 
		}
		List<Document> resultDocs = result.getList(
			"roles", 
			Document.class);
		if (resultDocs == null) {
			Logger.warn(
				"Failed to retrieve role information.");
		    return;
		}
		for (Document resultDoc: resultDocs) {
		    DbRole role = parseRole(resultDoc);
		    // Add privileges.
		    List<Document> privs = 
			    resultDoc.getList(
			    	"privileges", 
			    	Document.class);
		    if (privs != null) {
			    for (Document privDoc: privs) {
			        PrivilegeInfo pi = parsePrivilege(privDoc);
			        role.getPrivileges().add(pi);
			    }
		    }
		    // Add inherited privileges.
		    List<Document> inhPrivs = 
			    resultDoc.getList(
			    	"inheritedPrivileges", 
			    	Document.class);
		    if (inhPrivs != null) {
				for (Document privDoc: inhPrivs) {
				    PrivilegeInfo pi = 
				    		parsePrivilege(privDoc);
				    role.getInheritedPrivileges().add(pi);
				}
		    }
		    // Add roles.
		    List<Document> roleRefs = 
		    	resultDoc.getList(
		    			"roles", 
		    			Document.class);
		    if (roleRefs != null) {
			    for (Document roleRefDoc: roleRefs) {
			        DbRole r = parseRoleReference(roleRefDoc);
			        role.getRoles().add(r);
			    }
		    }
		    // Add inherited roles.
		    List<Document> inheritedRoleRefs = 
		    	resultDoc.getList(
		    		"inheritedRoles", 
		    		Document.class);
		    if (inheritedRoleRefs != null) {
				for (Document roleRefDoc: inheritedRoleRefs) {
				    DbRole r = parseRoleReference(roleRefDoc);
				    role.getInheritedRoles().add(r);
				}
		    }

		    roles.add(role);
		}
	}
	
	/**
	 * One new DbItem is shared by KerberosLinkListener and ItemFunctionRunner, so the callback
	 * sees the same object the task was given.
	 */
	public void loadUsers(
    	Connection2 am, 
    	String serverName, 
    	Function errorListener, 
    	Consumer eventListener,
		ViewNode view) 
	{
		DbItem mo = new DbItem();
		OperationRunner.runWith(
				new KerberosLinkListener(
						this,
						am,
						serverName,
						mo),
				view,
				new ItemFunctionRunner(
						this,
						eventListener,
						errorListener,
						mo));
	}

	/**
	 * supplyAsync with no executor runs loadUsersWithRoles on the common ForkJoinPool. join()
	 * blocks the caller until it finishes and rethrows any failure wrapped in a
	 * CompletionException.
	 */
	public List<DbUser> getUsers(Connection2 am, String serverName) {
		CompletableFuture<DbItem> mo = 
	              CompletableFuture.supplyAsync(()-> {
	               	DbItem x = new DbItem();
	               	this.loadUsersWithRoles(am, serverName, x);
	                return x;
	          });
	    return mo.join().getUsers();
	}

	/**
	 * First loads the users of serverName. It then runs rolesInfo, with built-in roles and without
	 * privileges, once for each distinct database named by any user's roles, and copies the role
	 * types onto the users' role objects. For example, users holding read@admin and app@sales
	 * cause two collectRoles calls, one on admin and one on sales.
	 */
	void loadUsersWithRoles(
		Connection2 am, 
		String serverName, 
		DbItem mo) 
	{
		fetchUsers(
			am.getDatabase(serverName), 
			mo);
		// distinct() avoids repeating rolesInfo for a database shared by several users' roles.
		List<String> roleDatabaseNames = mo.getUsers().stream()
				.flatMap(
					(u) -> u.getRoles().stream())
				.map(DbRole::getDatabase)
				.distinct()
				.collect(Collectors.toList());
		
		// The key is (database, role name), because the same role name can exist in different
		// databases.
		Map<Pair<String, String>, DbRole> roleMap = 
			new HashMap<>();
		for (String dbName: roleDatabaseNames) {
			try {
				ArrayList<DbRole> roles = new ArrayList<>();
				collectRoles(
					am, 
					dbName, 
					true, 
					false, 
					roles);
				for (DbRole role: roles) {
					roleMap.put(
						new Pair<String,String>(
							role.getDatabase(), 
							role.getName()), 
						role);
				}
			}
			catch (Exception ex) {
				// A failure for one database is logged at debug level and skipped. The other
				// databases are still queried, and roles from the failed one keep their default
				// type.
				Logger.debug(ex);
			}
		}
		
		// Copy the type of each known role onto the users' roles.
		for (DbUser u: mo.getUsers()) {
			for (DbRole userRole: u.getRoles()) {
				DbRole role = roleMap.get(
					new Pair<String,
						String>(userRole.getDatabase(), 
						userRole.getName()));
				// Roles missing from the map, for example those whose database query failed, keep
				// the type they already had.
				if (null != role)
					userRole.setType(
						role.getType());
			}
		}
	}

	/**
	 * Runs usersInfo:1 on the given database and passes its name to addUsers, so every returned
	 * user is tagged with that database.
	 */
	private void fetchUsers(MongoDatabase database, DbItem mo) {
		Document cmd =	new Document(
			"usersInfo", 
			1);
		Document result	= 
			database.runCommand(cmd, 
				ReadPreference.primary());
		if (!CommandResults.isOk(result)) {
		    throw new IllegalArgumentException(result.toJson()); 
		}
		addUsers(
			result, 
			database.getName(), 
			mo);
	}
	
	/**
	 * The output has the form "use <db>\n" followed by db.runCommand({createUser: ...}); with the
	 * document printed by JsonFormatter's default format.
	 */
	public String getCreateUserScript(
		String dbName, 
		DbUser user) 
	{
		return buildUserScript(
			dbName, 
			user, 
			true);
	}
	
	/**
	 * withUse is false in the rename path of getUpdateUserScript, which has already written its
	 * own "use" line.
	 */
	private String buildUserScript(
		String dbName, 
		DbUser user, 
		boolean withUse)
	{
		StringBuilder sb = new StringBuilder();
		if (withUse) {
			sb.append("use ")
				.append(dbName)
				.append('\n');
		}
		Collection2 dn = 
			buildCreateUserCommand(user);
		sb.append(
			wrapRunCommand(dn));
		return sb.toString();
	}
	
	/**
	 * Renders the command tree as JSON and wraps it as a shell db.runCommand(...); call with no
	 * trailing newline.
	 */
	private String wrapRunCommand(
		Collection2 documentToRun)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("db.runCommand(");
		sb.append(
			new JsonFormatter()
			.withDefaultFormat()
			.format(
				documentToRun)
			.text);
		sb.append(");");
		return sb.toString();
	}

	/**
	 * When the name is unchanged, the script is a single updateUser command. Otherwise it is a
	 * dropUser on oldName followed by a full createUser, with explanatory shell comments. For
	 * example, renaming "bob" to "robert" emits dropUser "bob" and then createUser "robert" under
	 * the one "use" line.
	 */
	public String getUpdateUserScript(
		String dbName, 
		DbUser user, 
		String oldName) 
	{
		StringBuilder sb = new StringBuilder(
			"use ")
		.append(dbName)
		.append('\n');
		if (user.getName().equals(oldName)) {
			Collection2 dn = 
					buildUpdateUserCommand(
						user);
			sb.append(
				wrapRunCommand(dn));
		}
		else {
			sb.append('\n');
			sb.append(
				"// MongoDB doesn't support changing a user's name.\n");
			sb.append(
				"// We therefore need to first delete the old user\n");
			sb.append(
				"// and then add the user again under the new name.\n");
			sb.append('\n');
			sb.append("// 1. Remove user with old name\n");
			Collection2 dn = 
					buildDropUserCommand(
						oldName);
			sb.append(
				wrapRunCommand(dn));
			sb.append("\n\n");
			sb.append(
				"// 2. Now add the user again with the new name\n");
    		// Passing false keeps the script from getting a second "use" line.
    		sb.append(
    			buildUserScript(
    				dbName, 
    				user, false));
		}
		return sb.toString();
	}

    /**
     * CreateUserRunner and UserFunctionRunner receive the same DbUser instance.
     */
    public void createUser(
    	Connection2 am, 
    	String dbName, 
    	DbUser user, 
    	Function errorListener,
		Consumer eventer,
		ViewNode view) 
    {
        OperationRunner.runWith(
        		new CreateUserRunner(
                		this,
                		am,
                		dbName,
                		user),
                view,
				new UserFunctionRunner(
                        this,
						eventer, 
						errorListener,
						user));
    }

    /**
     * Runs the command synchronously on the calling thread. The server argument is passed to
     * getDatabase as a database name.
     */
    public void addUserTo(
    	Connection2 am, 
    	String server, 
    	DbUser user) 
    {
    	MongoDatabase database = am.getDatabase(server);
    	addUser(database, user);
    }

    public void updateUserOn(
    	Connection2 am, 
    	String server, 
    	DbUser user) 
    {
    	MongoDatabase database = am.getDatabase(server);
    	updateUser(database, user);
    }

	/**
	 * The command-name field is added before the other fields because MongoDB reads the first key
	 * of a command document as the command name.
	 */
	private Collection2 buildCreateUserCommand(
		DbUser user) 
	{
		Collection2 dn = new Collection2();
		dn.add(
			new DocumentNode(
   				"createUser", 
   				FieldType.STRING,
				user.getName()));
		addUserFields(
			dn, 
			user);
		return dn;
	}

	/**
	 * Copies the children of the customData node into a new Database node that keeps the source's
	 * name. addUserFields then renames the result to "customData".
	 */
	private Database buildCustomDataDocument(Collection2 customData) {
		Database dn = new Database(customData.getName());
		for (DocumentNode child: customData.getChildren()) {
			dn.add(child);
		}
		return dn;
	}

	/**
	 * Synchronous counterpart of the createUser flow. A rejected reply throws
	 * IllegalArgumentException carrying the reply JSON.
	 */
	private void addUser(
		MongoDatabase database, 
		DbUser user) 
	{
		Logger.debug(
			"adding user " + user.getName());
    	Document cmd = DocumentCodec
    			.toDocument(
			    		buildCreateUserCommand(
			    				user));
    	Document result = 
    			database.runCommand(
    				cmd, 
    				ReadPreference.primary());
	    if (!CommandResults.isOk(result)) {
	        throw new IllegalArgumentException(result.toJson());
	    }
	}
	
	/**
	 * OptionsPage receives both the user and oldName, and UserCallbackRunner receives the same
	 * user.
	 */
	public void updateUser(
    	Connection2 am, 
    	String serverName, 
		DbUser user, 
    	String oldName, 
    	Function errorListener, 
		Consumer eventListener,
		ViewNode view) 
	{
		OperationRunner.runWith(
				new OptionsPage(
						this, 
                		am, 
                		serverName, 
                		user, 
                		oldName),
				view, 
				new UserCallbackRunner(
						this, 
						eventListener, 
						errorListener, 
						user));
	}

	/**
	 * Same field layout as buildCreateUserCommand; only the leading command key differs.
	 */
	private Collection2 buildUpdateUserCommand(
		DbUser user)
	{
		Collection2 dn = new Collection2();
		dn.add(
			new DocumentNode(
   				"updateUser", 
   				FieldType.STRING,
				user.getName()));
		addUserFields(
			dn, 
			user);
		return dn;
	}

	/**
	 * "pwd" is added only when the password is non-null and non-empty, so a blank password
	 * produces no pwd field. customData and the roles array are added every time, even when the
	 * role list is empty.
	 */
	private void addUserFields(
		Collection2 updateUserDoc, 
		DbUser user)
	{
		if (!Strings.isNullOrEmpty(user.getPassword()))
		updateUserDoc.add(
			new DocumentNode(
		   		"pwd", 
		   		FieldType.STRING,
				user.getPassword()));
        Database customDataDoc = 
			buildCustomDataDocument(
				user.getCustomData());
        customDataDoc.setName("customData");
	    updateUserDoc.add(customDataDoc);
	    // Add roles.
	    updateUserDoc.add(
	    	buildRolesArray(
	    		user.getRoles()));
	}
	
	/**
	 * Synchronous updateUser. A rejected reply throws IllegalArgumentException carrying the reply
	 * JSON.
	 */
	private void updateUser(
		MongoDatabase database, 
		DbUser user) 
	{
		Logger.debug("Updating user " + user.getName());
    	Document cmd = DocumentCodec
    			.toDocument(
			    		buildUpdateUserCommand(
			    				user));
    	Document result = 
    			database.runCommand(
	    				cmd, 
	    				ReadPreference.primary());
	    if (!CommandResults.isOk(result)) {
	        throw new IllegalArgumentException(result.toJson());
	    }
	}
	
	public void dropUsers(
		Connection2 connection, 
		String serverName, 
		List<DbUser> users, 
		Consumer<List<DbUser>> errorListener,
		TriConsumer<List<DbUser>, DbUser, Throwable> listener,
		ViewNode view)
	{
		// A one-element array gives the task and the callback one shared, mutable DbUser slot,
		// which the lambda-free constructors can both hold. It starts out null.
		DbUser[] userProlog = new DbUser[]{null};
		
		ArrayList<DbUser> excludedUsers = 
			new ArrayList<>();
		OperationRunner.runWith(
				new DropUsersTask(
						this,
						connection,
						serverName,
						users,
						userProlog,
						excludedUsers),
				view,
				new ListCallbackRunner(
						this,
						listener,
						excludedUsers,
						userProlog,
						errorListener));
	}
	
	/**
	 * The drop command has a single field, which holds the user name.
	 */
	private Collection2 buildDropUserCommand(
		String userName) 
	{
		Collection2 dn = new Collection2();
		dn.add(
			new DocumentNode(
   				"dropUser", 
   				FieldType.STRING,
				userName));
		return dn;
	}
	
	/**
	 * The user is dropped from the database the caller passes in.
	 */
	final void dropUser(
    	MongoDatabase database, 
    	String user)
	{
		Logger.debug("dropping user " + user);
		Collection2 dn = 
    			buildDropUserCommand(user);
    	Document cmd = DocumentCodec
    			.toDocument(
    				dn);
    	Document result = 
    			database.runCommand(
	    				cmd, 
	    				ReadPreference.primary());
	    if (!CommandResults.isOk(result)) {
	        throw new IllegalArgumentException(result.toJson());
	    }
	}

	public void grantRolesToUsers(
		Connection2 connection,
		List roles,
		List users,
		Consumer errorListener,
		TriConsumer listener,
		ViewNode view)
	{
		// mongoUsers and userProlog are the same objects in GrantRolesTask and GrantUsersTask, so
		// they connect the two steps.
		ArrayList<DbUser> mongoUsers =
				new ArrayList<>();
		DbUser[] userProlog = new DbUser[]{null};
		OperationRunner.runWith(
			new GrantRolesTask(
				this, 
				roles, 
				connection, 
				userProlog, 
				users, 
				mongoUsers),
			view, 
			new GrantUsersTask(
				this, 
				mongoUsers, 
				users, 
				listener, 
				userProlog, 
				errorListener));
	}

	public void revokeRoles(
		Connection2 connection, 
		Map userRoles, 
		Consumer errorListener,
		TriConsumer listener,
		ViewNode view)
	{
		// The users list and the userProlog slot are shared between RevokeRolesTask and
		// SetUserRolesTask, and both receive the userRoles map.
		ArrayList<DbUser> users =
				new ArrayList<>();
		DbUser[] userProlog = new DbUser[]{null};
		OperationRunner.runWith(
				new RevokeRolesTask(
						this, 
                		userRoles, 
                		connection,
                		userProlog,
                		users), 
                view,
                new SetUserRolesTask(
                		this,
                		users, 
                		userRoles, 
                		listener, 
                		userProlog, 
                		errorListener));
	}

    /**
     * Null custom data gives the literal text "{\n}" instead of going through the formatter.
     */
    public String toJsonCustomData(DbUser user) {
    	if (user.getCustomData() == null)
            return "{\n}";
        return 
        	new JsonFormatter()
        	.withFormat(
        		ExportFormat.JSON_SIMPLE_MULTILINE)
        	.format(
        		user.getCustomData())
        	.text; 
    }

	public void getRolePrivileges(
		Connection2 connection,  
		DbRole role, boolean disallowExternals,
		Consumer errorListener, 
		BiConsumer listener,
		ViewNode view)
	{
		// The task and the ValueCallbackRunner share this list.
		ArrayList<PrivilegeInfo> mongoPrivilegeInfos =
						new ArrayList<PrivilegeInfo>();
		OperationRunner.runWith(
				new ManualDbListener(
						this,
						disallowExternals,
						connection,
						role,
						mongoPrivilegeInfos),
				view, 
				new ValueCallbackRunner(
						this, 
						listener, 
						mongoPrivilegeInfos, 
						errorListener));
	}

	/**
	 * Returns a list of privilege actions that are available
	 * on the connection.
	 */
	public List getAvailablePrivileges(
		Connection2 am)
	{
		List privileges;
		// Servers below 2.6.0 get an empty list and the table is not consulted.
		if (am.isAtLeast(
				MongoServerVersion
			.of(2,  6, 0))) 
		{
		    privileges = 
		    		new ArrayList(
		    				rolePrivileges.size());
		    for (Map.Entry<String, DbRefLink> entry: 
		    				(Set<Map.Entry<String, DbRefLink>>)
		    				rolePrivileges.entrySet())
		    {
		        MongoServerVersion minVersion =
							(MongoServerVersion)
		            entry.getValue().second;
		        MongoServerVersion maxVersion = 
							(MongoServerVersion)
		        	entry.getValue().third;
		        // An action is offered when the server is at least its minimum version and either
		        // it has no maximum or maxVersion.isAtMost(server version) is false.
		        if (am.isAtLeast(minVersion) &&  
		            (maxVersion == null || 
		            !maxVersion.isAtMost(
		            		am.getServerVersion()))) 
		        {
		            privileges.add(
		            		new ActionName(
		            				entry.getKey(), 
		            				(String) entry.getValue().first));
		        }
		    }
		}
		else {
			privileges = new ArrayList<>();
		}
		return privileges;
	}

	/**
	 * Returns "" when the action is missing from the table or its stored description is null, so
	 * callers never receive null.
	 */
	private String getActionDescription(String actionName) {
		if (rolePrivileges.get(actionName) == null) {
	    	return "";
	    }
	    String description = 
	        (String) ((DbRefLink) rolePrivileges.get(
	            actionName)).first;
	    if (description == null) {
	    	return "";
	    }
	    return description;
	}

	/**
	 * The field order is createRole name, then privileges, then roles. The command name stays
	 * first for the same reason as in the user commands.
	 */
	private Collection2 buildCreateRoleCommand(
		DbRole role)
	{
	    Collection2 docNode = new Collection2();
	    docNode.add(
	    	new DocumentNode(
	    		"createRole", 
	    		FieldType.STRING, 
	    		role.getName()));
	    addRoleFields(
			docNode, 
			role);
	    return docNode;
	}

	public void createRole(
		Connection2 am, 
		DbRole role, 
		Consumer errorListener,
		BiConsumer eventListener,
		ViewNode view)
	{
	    // PasswordRevealListener and RoleConsumerRunner receive the same DbRole instance.
	    OperationRunner.runWith(
	            new PasswordRevealListener(
	                    this,
	                    am,
	                    role),
	                view,
					new RoleConsumerRunner(
							this,
							eventListener,
							role,
							errorListener));
	}

	/**
	 * Creates the role in its database on the open connection.
	 * @param sess
	 * @param role
	 * @return 'role'
	 * @throws Exception when the command is not successful
	 */
	public DbRole assignRole(
		Connection2 sess,
		DbRole role)
		throws Exception
	{
		// Checks that the role's database exists before building any command and throws a
		// RuntimeException naming the role and database if it does not. A rejected reply below
		// throws a plain Exception rather than the IllegalArgumentException used elsewhere.
		if (!sess.getDatabaseNames().contains(
			role.getDatabase()))
		{
			throw new RuntimeException(
						"Role \"" +
						role.getName() +
						"\" cannot be assigned, since it " +
						"belongs to the database \"" +
						role.getDatabase() +
						"\", which does not exist on " +
						"the target server.");
		}
		MongoDatabase db = sess.getDatabase(role.getDatabase());
		
		Collection2 dn = buildCreateRoleCommand(role);
		Document cmd = DocumentCodec
				.toDocument(
					dn);
		Document result = db.runCommand(
			cmd,
			ReadPreference.primary());
		if (!CommandResults.isOk(result))
		{
			throw new Exception(result.toJson());
		}

		return role;
	}
	
	public String getCreateRoleScript(
		String dbName,
		DbRole role)
	{
		StringBuilder sb = new StringBuilder();
		// Writes the same "use" line plus runCommand layout as the user scripts, here for
		// createRole.
		sb.append("use ").append(dbName).append('\n');
		Collection2 dn =
			buildCreateRoleCommand(role);
		sb.append(wrapRunCommand(dn));
		return sb.toString();
	}

	/**
	 * Same layout as the create command with updateRole as the leading key. The privileges and
	 * roles arrays are always included, even when empty.
	 */
	Collection2 buildUpdateRoleCommand(
		DbRole role)
	{
	    Collection2 updateRoleDoc = new Collection2();
	    updateRoleDoc.add(
	    	new DocumentNode(
	    		"updateRole", 
	    		FieldType.STRING, 
	    		role.getName()));
	    addRoleFields(
	    	updateRoleDoc, 
	    	role);
	    return updateRoleDoc;
	}

	public void updateRole(
		Connection2 connection,
		DbRole role,
		Consumer errorListener,
		BiConsumer listener,
		ViewNode view)
	{
	    // PreferenceContentProvider and RoleConsumerRunner receive the same DbRole instance.
	    OperationRunner.runWith(
	            new PreferenceContentProvider(
	                    this,
	                    connection, 
	                    role),
	                view,
                new RoleConsumerRunner(
            	this, 
                    listener,
                    role,
                    errorListener));
	}
	
	public String getUpdateRoleScript(
		String dbName,
		DbRole role)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(
			"use ").append(dbName).append('\n');
		Collection2 dn =
			buildUpdateRoleCommand(role);
		sb.append(
			wrapRunCommand(dn));
		return sb.toString();
	}

	/**
	 * The inverse of parseResource: {cluster:true}, {anyResource:true}, or db and collection
	 * strings. A resource read from {db:"sales"} is written back as db "sales" and collection "".
	 */
	private Database buildResourceDocument(
		DbResource resource)
	{
	    Database resourceDoc = 
	    	new Database("resource");
	    if (resource.isCluster()) {
	        resourceDoc.add(
	        	new DocumentNode(
	        		"cluster", 
	        		FieldType.BOOLEAN, 
	        		true));
	    }
	    else if (resource.isAnyResource()) {
	    	resourceDoc.add(
		    	new DocumentNode(
		    		"anyResource", 
		    		FieldType.BOOLEAN, 
		    		true));
	    }
	    else {
	        resourceDoc.add(
	        	new DocumentNode(
	        		"db", 
	        		FieldType.STRING, 
	        		resource.getDatabase()));
	        resourceDoc.add(
	        	new DocumentNode(
	        		"collection", 
	        		FieldType.STRING, 
	        		resource.getCollection()));
	    }
	    return resourceDoc;
	}
	
	/**
	 * Array elements are named by their index as strings. For example, actions [find, insert]
	 * become elements "0":"find" and "1":"insert".
	 */
	private ArrayField buildActionsArray(
		List<ActionName> actions)
	{
	    ArrayField actionsArray = new ArrayField("actions");
	    for (int i = 0; i < actions.size(); i++) {
	        ActionName pa = actions.get(i);
	        actionsArray.addElement(
	        	new DocumentNode(
	        		Integer.toString(i), 
	        		FieldType.STRING, 
	        		pa.getName()));
	    }
	    return actionsArray;        
	}

	/**
	 * privileges is added before roles, and both arrays are added even when their lists are empty.
	 */
	private void addRoleFields(
		Collection2 updateRoleDoc, 
		DbRole role)
	{
	    // Add privileges.
	    updateRoleDoc.add(
	    	buildPrivilegesArray(
	    		role.getPrivileges()));
	    // Add roles.
	    updateRoleDoc.add(
	    	buildRolesArray(
	    		role.getRoles()));
	}
	
	private ArrayField buildPrivilegesArray(
		List<PrivilegeInfo> privileges)
	{
	    ArrayField privsArray = 
	    	new ArrayField(
	    		"privileges");
	    privileges.forEach((p) -> {
	        privsArray.addElement(
        			buildPrivilegeDocument(p));
		    });
		return privsArray;        
	}
	
	private Database buildPrivilegeDocument(
		PrivilegeInfo privInfo)
	{
	    // Array elements are unnamed nodes, so the name is "". The resource document comes first,
	    // then the actions array.
	    Database privDoc = new Database("");
	    privDoc.add(
	    	buildResourceDocument(
	    		privInfo.getResource()));
	    privDoc.add(
	    	buildActionsArray(
	    		privInfo.getActions()));
	    return privDoc;
	}
	
	private ArrayField buildRolesArray(
		List<DbRole> roles)
	{
	    ArrayField rolesArray = new ArrayField("roles");
	    for (DbRole r: roles) {
	        // Each reference carries only the role name and database, matching what parseRoles and
	        // parseRoleReference read.
	        Database roleDoc = new Database("");
	        roleDoc.add(
	        	new DocumentNode(
	        		"role", 
	        		FieldType.STRING, 
	        		r.getName()));
	        roleDoc.add(
	        	new DocumentNode(
	        		"db", 
	        		FieldType.STRING, 
	        		r.getDatabase()));
	        rolesArray.addElement(
	        	roleDoc);
	    }
	    return rolesArray;        
	}
	
	public void dropRoles(
		Connection2 connection,
    	List<DbRole> roleNames,
    	Consumer<List<DbRole>> errorListener,
    	TriConsumer<List<DbRole>, DbRole, Throwable> listener,
    	ViewNode view) 
	{
    	// changedRoles and the one-element rolePrologue slot are shared by DropRolesTask and
    	// RoleListCallbackRunner.
    	ArrayList<DbRole> changedRoles = 
    			new ArrayList<>();
    	DbRole[] rolePrologue = new DbRole[]{null};
		OperationRunner.runWith(
		    new DropRolesTask(
		    		this,
		    		roleNames, 
		    		connection, 
		    		rolePrologue, 
		    		changedRoles),
            view,
			new RoleListCallbackRunner(
					this, 
					listener,
		    		changedRoles,
		    		rolePrologue,
		    		errorListener));
	}
	
	public void dropRole(
	    Connection2 am, 
	    DbRole roleToDrop) 
	{	    
        // The role's own database is used, not a caller-chosen one. The command is built directly
        // as a BSON Document instead of through a Collection2.
        String db = roleToDrop.getDatabase();
	    MongoDatabase database = 
	        am.getDatabase(db);	    
	    Document cmd =	new Document(
	        "dropRole", 
	        roleToDrop.getName());		    
	    Document result	= 
	        database.runCommand(
	            cmd, 
	            ReadPreference.primary());		    
	    if (!CommandResults.isOk(result))
	        throw new IllegalArgumentException(
	        	result
	        	.toJson());		    	
	}

	/**
	 * Parses user-supplied JSON into a Collection2 with the shared converter. Invalid input
	 * surfaces as JsonValidationException.
	 */
	public Collection2 getUserDocument(
		String jsonString) 
		throws JsonValidationException 
	{
		return converter
			.parse(
				jsonString, 
				true);
	}

}
