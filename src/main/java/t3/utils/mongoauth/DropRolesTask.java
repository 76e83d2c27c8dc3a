/*
 * Drops each DbRole in roleList by running a dropRole command against that role's own database on
 * the primary, and adds the role to droppedRoles once CommandChecker accepts the reply. Before
 * each command the role is stored in roleHolder[0]. If a command fails, the exception ends the
 * loop, so droppedRoles holds only the roles already dropped and the holder names the role that
 * was being dropped.
 */
package t3.utils.mongoauth;

import com.mongodb.ReadPreference;
import com.mongodb.client.MongoDatabase;

import java.util.List;

import org.bson.Document;

import t3.utils.command.CommandChecker;
import app.utils.connman.DatabaseConnection;
import t3.utils.mongoauth.model.DbRole;
import t3.utils.mongo.ops.AbstractOperation;

/**
 * Task that drops roles from the database
 */
class DropRolesTask extends AbstractOperation
{
  /**
   * Reference to the operation instance to access the appropriate data
   */
  final MongoRoleManager operation;
  
  final List roleList;
  final DatabaseConnection connector;
  final DbRole[] roleHolder;
  final List droppedRoles;
  
  /**
   * Initiates the new instance for the provided operation
   */
  DropRolesTask(
      final MongoRoleManager manager,
      final List uList,
      final DatabaseConnection conn,
      final DbRole[] holder,
      final List output
  )
  {
    operation = manager;
    
    this.roleList = uList;
    this.connector = conn;
    this.roleHolder = holder;
    this.droppedRoles = output;
  }

  @Override
  public void execute() 
  {
    for (Object o1 : roleList)
    {
      final DbRole rl = (DbRole)o1;
      
      final MongoDatabase database = 
          connector.getDatabase(rl.getDatabaseName());
          
      roleHolder[0] = rl;
      
     
      // For example, a role named "reader" in database "app" yields {"dropRole": "reader"}, sent
      // to database "app".
      final Document command = new Document("dropRole", rl.getName());
 
      final Document result = 
          database.runCommand(command, ReadPreference.primary());
        
      if (!CommandChecker.isSuccess(result))
        throw new IllegalArgumentException(result.toJson());
    
      droppedRoles.add(rl);
    }
  }
}
