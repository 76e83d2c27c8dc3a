/*
 * Adds the roles to each user object in grantedUsers, then reports the outcome. If the task has
 * failed, listConsumer gets the list, the user in userHolder[0] and the failure; otherwise
 * fallback gets the list alone.
 */
package t3.utils.mongoauth;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import app.utils.TriConsumer;
import t3.utils.mongoauth.model.DbUser;
import t3.utils.mongo.ops.AbstractTask;

/**
 * Task to grant users some roles
 */
class GrantUsersTask extends AbstractTask
{
  final MongoRoleManager operation;
  
  final ArrayList grantedUsers;
  final List roles;
  final TriConsumer listConsumer;
  final DbUser[] userHolder;
  final Consumer fallback;
  
  GrantUsersTask(
      final MongoRoleManager manager,
      final ArrayList users,
      final List rolesByUser,
      final TriConsumer consumer,
      final DbUser[] holder,
      final Consumer fallback1
  )
  {
    operation = manager;
    
    grantedUsers = users;
    roles = rolesByUser;
    listConsumer = consumer;
    userHolder = holder;
    fallback = fallback1;
  }
  
  @Override
  public void run()
  {
    // The local role update runs before the failure check, so every listed user carries the added
    // roles whether or not the run failed.
    for(Object o : grantedUsers)
    {
      DbUser usr = (DbUser)o;
      usr.addRoles(roles);
    }
    
    if (hasFailed())
      listConsumer.accept(grantedUsers, userHolder[0], getFailure());
    else
      fallback.accept(grantedUsers);
  }
}
