/*
 * Finishes an operation on one DbUser. A recorded failure is handed alone to resultConsumer; with
 * no failure, the function stored as onFailure is applied to user and its return value is
 * discarded. Only one of the two callbacks runs.
 */
package t3.utils.mongoauth;

import com.google.common.base.Function;

import java.util.function.Consumer;

import t3.utils.mongoauth.model.DbUser;
import t3.utils.mongo.ops.AbstractTask;

/**
 * Task to run a callback for a user
 */
class UserCallbackRunner extends AbstractTask
{
  final MongoRoleManager operation;
  
  final DbUser user;
  final Consumer resultConsumer;
  final Function onFailure;
  
  UserCallbackRunner(
      final MongoRoleManager manager,
      final Consumer c,
      final Function onFailure,
      final DbUser user
  )
  {
    operation = manager;
    
    resultConsumer = c;
    this.onFailure = onFailure;
    this.user = user;
  }
  
  @Override
  public void run()
  {
    if (this.hasFailed())
      resultConsumer.accept(this.getFailure());
    else
      this.onFailure.apply(user);
  }
}
