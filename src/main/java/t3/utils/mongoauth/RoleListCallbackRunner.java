/*
 * Reports the outcome of a role list operation. If a failure was recorded, listConsumer receives
 * the roles list, the role in roleHolder[0] and the failure; otherwise fallback receives the list
 * alone. The holder is read when run() executes, so it reflects whatever an earlier task last
 * wrote to the shared array.
 */
package t3.utils.mongoauth;

import java.util.List;
import java.util.function.Consumer;

import app.utils.TriConsumer;
import t3.utils.mongoauth.model.DbRole;
import t3.utils.mongo.ops.AbstractTask;

/**
 * Task that runs a callback for a list of Roles
 */
class RoleListCallbackRunner extends AbstractTask
{
  final MongoRoleManager operation;
  
  final TriConsumer listConsumer;
  final List roles;
  final DbRole[] roleHolder;
  final Consumer fallback;
  
  RoleListCallbackRunner(
      final MongoRoleManager manager,
      final TriConsumer consumer,
      final List l,
      final DbRole[] holder,
      final Consumer fallback1
  )
  {
    operation = manager;
    
    listConsumer = consumer;
    roles = l;
    roleHolder = holder;
    fallback = fallback1;
  }
  
  @Override
  public void run()
  {
    if (hasFailed())
      listConsumer.accept(roles, roleHolder[0], getFailure());
    else
      fallback.accept(roles);
  }
}
