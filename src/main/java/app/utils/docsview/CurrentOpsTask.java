/*
 * Lists the operations running on a MongoDB server and hands each one, with a numbered label, to a
 * result sink. On servers at 3.2 or newer it runs the currentOp command on the admin database. On
 * older servers it reads the first document of the $cmd.sys.inprog pseudo collection in a chosen
 * database. A MongoException is not rethrown: it is sent to telemetry and turned into a message in
 * errorHolder[0]. An errmsg or err field in a reply is stored there as well.
 */
package app.utils.docsview;

import t3.utils.docsview.ViewContext;

import com.google.common.collect.Lists;
import com.mongodb.MongoException;
import com.mongodb.client.MongoClient;

import java.util.List;

import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.DocumentResult;
import app.utils.FilterSpec;
import app.utils.connman.Connection2;
import t3.utils.connman.version.MongoServerVersion;
import app.utils.document.Collection2;
import t3.utils.mongo.DocumentCodec;
import t3.utils.mongo.ops.AbstractOperation;
import t3.utils.telemetry.Telemetry;

public class CurrentOpsTask extends AbstractOperation {
    final Connection2 connection;
    final FilterSpec filter;
    final boolean includeOwnOps;
    final String databaseName;
    final String[] errorHolder;
    final DocumentResult resultSink;
    final DocsViewEvent taskId;
    final ViewContext owner;

    public CurrentOpsTask(ViewContext owner, final Connection2 connection, final FilterSpec filter, final boolean includeOwnOps, final String databaseName, final String[] errorHolder, final DocumentResult resultSink, final DocsViewEvent taskId) {
        this.owner = owner;
        this.connection = connection;
        this.filter = filter;
        this.includeOwnOps = includeOwnOps;
        this.databaseName = databaseName;
        this.errorHolder = errorHolder;
        this.resultSink = resultSink;
        this.taskId = taskId;
    }

    @Override
    public void execute() {
        final MongoClient client = this.connection.getClient();
        Document result = null;
        // With no filter, $all set to true asks currentOp to include idle connections and system
        // operations. Otherwise the filter's map becomes the whole query document.
        final Document filterDoc = (this.filter == null) ? new Document("$all", true) : new Document(this.filter.toMap());
        // $ownOps limits the listing to the current user's own operations and is added only for
        // servers at 3.2.9 or newer.
        if (this.includeOwnOps && this.connection.isAtLeast(MongoServerVersion.of(3, 2, 9))) {
            filterDoc.put("$ownOps", true);
        }
        final Document find;
        try {
            // Newer servers support the currentOp command; older ones expose the pseudo collection
            if (this.connection.isAtLeast(MongoServerVersion.ofMajorMinor(3, 2))) {
                // The command name must be the first key of a command document, so the filter
                // fields are merged in after it.
                find = new Document("currentOp", 1);
                find.putAll(filterDoc);
                result = client.getDatabase("admin").runCommand(find);
            } else {
                String dbName = null;
                // When no database is given, the first name the server lists is used. If listing
                // throws a MongoException, dbName stays null and is passed on as it is.
                if (this.databaseName == null) {
                    try {
                        dbName = Lists.newArrayList(client.listDatabaseNames()).get(0);
                    } catch (MongoException ex) {
                        Logger.warn(ex, "Failed to get database name");
                    }
                } else {
                    dbName = this.databaseName;
                }
                result = this.owner.collectionOf(this.connection, dbName, "$cmd.sys.inprog").find(filterDoc).first();
            }
        } catch (MongoException ex2) {
            Telemetry.INSTANCE.logFailedReadingCurrentOps(ex2);
            this.errorHolder[0] = this.owner.operationsErrorMessage(ex2.getMessage());
        }
        // Called whether or not the read succeeded, so the sink gets this task id on every run,
        // with no entries added when result is null.
        this.resultSink.begin(this.taskId);
        if (result != null && result.containsKey("inprog")) {
            final List<Document> inProgList = result.getList("inprog", Document.class);
            if (inProgList == null) {
                // This early return also skips the errmsg and err checks below.
                return;
            }
            int count = 0;
            for (final Document op : inProgList) {
                final Collection2 opNode = DocumentCodec.fromDocument(op);
                opNode.setKey("opid");
                final StringBuilder label = new StringBuilder();
                // count is pre-incremented, so labels start at (1). The opid child node and the
                // desc value are appended through toString. Without desc, the braces hold only the
                // opid.
                label.append("(").append(++count).append(") {").append(opNode.getChild("opid"));
                if (opNode.hasChild("desc")) {
                    label.append(" ").append(opNode.getChild("desc").getValue().toString());
                }
                label.append("}");
                opNode.setLabel(label.toString());
                this.resultSink.add(opNode);
            }
            // errmsg takes precedence: err is read only when no errmsg key is present.
            if (result.containsKey("errmsg")) {
                this.errorHolder[0] = this.owner.operationsErrorMessage(result.getString("errmsg"));
            } else if (result.containsKey("err")) {
                this.errorHolder[0] = this.owner.operationsErrorMessage(result.getString("err"));
            }
        }
    }
}
