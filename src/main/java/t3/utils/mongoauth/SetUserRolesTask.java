/*
 * Removes from each user object in users the roles that rolesByUser maps it to, then reports the
 * outcome. On failure, the list, userHolder[0] and the failure go to listConsumer; otherwise the
 * list goes to fallback.
 */
package t3.utils.mongoauth;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import app.utils.TriConsumer;
import t3.utils.mongoauth.model.DbUser;
import t3.utils.mongo.ops.AbstractTask;

/**
 * Task that updates the roles of the processed users and reports the result
 */
class SetUserRolesTask extends AbstractTask
{
  final MongoRoleManager operation;
  
  final List users;
  final Map rolesByUser;
  final TriConsumer listConsumer;
  final DbUser[] userHolder;
  final Consumer fallback;
  
  SetUserRolesTask(
      final MongoRoleManager manager,
      final List users,
      final Map rolesByUser,
      final TriConsumer consumer,
      final DbUser[] holder,
      final Consumer fallback1
  )
  {
    operation = manager;
    
    this.users = users;
    this.rolesByUser = rolesByUser;
    listConsumer = consumer;
    userHolder = holder;
    fallback = fallback1;
  }
  
  @Override
  public void run()
  {
    for(Object o : users)
    {
      DbUser usr = (DbUser)o;
      // The user object itself is the map key, so a list is found only for users equal to keys in
      // rolesByUser. Removal runs before the failure check, so listed users are updated in either
      // case.
      usr.removeRoles((List) rolesByUser.get(usr));
    }
    
    if (hasFailed())
      listConsumer.accept(users, userHolder[0], getFailure());
    else
      fallback.accept(users);
  }
}
