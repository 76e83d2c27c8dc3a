/*
 * Reports the outcome of a user list operation. On failure, listConsumer receives the processed
 * list, the user in userHolder[0] and the failure; otherwise fallback receives the list alone. The
 * holder is read only when run() executes, so it shows whichever user was last written to the
 * shared array.
 */
package t3.utils.mongoauth;

import java.util.List;
import java.util.function.Consumer;

import app.utils.TriConsumer;
import t3.utils.mongoauth.model.DbUser;
import t3.utils.mongo.ops.AbstractTask;

/**
 * Task that runs a list callback
 */
class ListCallbackRunner extends AbstractTask
{
  final MongoRoleManager operation;
  
  final TriConsumer listConsumer;
  final List processed;
  final DbUser[] userHolder;
  final Consumer fallback;
  
  ListCallbackRunner(
      final MongoRoleManager manager,
      final TriConsumer consumer,
      final List l,
      final DbUser[] holder,
      final Consumer fallback1
  )
  {
    operation = manager;
    
    listConsumer = consumer;
    processed = l;
    userHolder = holder;
    fallback = fallback1;
  }
  
  @Override
  public void run()
  {
    if (hasFailed())
      listConsumer.accept(processed, userHolder[0], getFailure());
    else
      fallback.accept(processed);
  }
}
