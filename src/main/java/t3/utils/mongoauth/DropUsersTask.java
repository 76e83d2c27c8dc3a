package t3.utils.mongoauth;

import com.mongodb.client.MongoDatabase;

import java.util.List;

import app.utils.connman.DatabaseConnection;
import t3.utils.mongoauth.model.DbUser;
import t3.utils.mongo.ops.AbstractOperation;

/**
 * Task that drops users from the database
 */
class DropUsersTask extends AbstractOperation
{
  /**
   * Reference to the operation instance to access the appropriate  data
   */
  final MongoRoleManager operation;
  
  final DatabaseConnection connector;
  final String database;
  final List userList;
  final DbUser[] userHolder;
  final List processed;
  
  /**
   * Initiates the new instance for the provided operation
   */
  DropUsersTask(
      final MongoRoleManager manager,
      final DatabaseConnection conn,
      final String db,
      final List uList,
      final DbUser[] holder,
      final List output
  )
  {
    operation = manager;
    
    this.connector = conn;
    this.database = db;
    this.userList = uList;
    this.userHolder = holder;
    this.processed = output;
  }
  
  @Override
  public void execute()
  {
    final MongoDatabase db =
        connector.getDatabase(this.database);
        
    // All users are dropped from the one database given to the constructor, not from each user's
    // own database.
    for (Object o1 : userList)
    {
      DbUser ul = (DbUser)o1;
      // Recorded before the drop so a failure can be reported against this user.
      userHolder[0] = ul;
      
      operation.dropUser(db, ul.getName());
      // Reached only if dropUser returns normally, so the output holds just the users already
      // dropped.
      processed.add(ul);
    }
  }
}
