/*
 * Finishes an operation on a single DbItem. A recorded failure is passed alone to resultConsumer,
 * without the item; with no failure, the function stored as onFailure is applied to item and its
 * result is ignored. Exactly one callback runs per run().
 */
package t3.utils.mongoauth;

import com.google.common.base.Function;

import java.util.function.Consumer;

import t3.utils.mongoauth.model.DbItem;
import t3.utils.mongo.ops.AbstractTask;

/**
 * Task to run a function for an item
 */
class ItemFunctionRunner extends AbstractTask
{
  final MongoRoleManager operation;
  
  final Consumer resultConsumer;
  final Function onFailure;
  final DbItem item;
  
  ItemFunctionRunner(
      final MongoRoleManager manager,
      final Consumer c,
      final Function onFailure,
      final DbItem item
  )
  {
    operation = manager;
    
    resultConsumer = c;
    this.onFailure = onFailure;
    this.item = item;
  }
  
  @Override
  public void run()
  {
    if (this.hasFailed())
      resultConsumer.accept(this.getFailure());
    else
      this.onFailure.apply(item);
  }
}
