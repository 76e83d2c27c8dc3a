/*
 * Finishes an operation over a list of items. If a failure was recorded, only the failure goes to
 * resultConsumer; otherwise the function stored as onFailure is applied to items and its return
 * value is dropped. Exactly one of the two is called.
 */
package t3.utils.mongoauth;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.function.Consumer;

import t3.utils.mongo.ops.AbstractTask;

/**
 * Task to run a callback for an item
 */
class ItemCallbackRunner extends AbstractTask
{
  final MongoRoleManager operation;
  
  final ArrayList items;
  final Consumer resultConsumer;
  final Function onFailure;
  
  ItemCallbackRunner(
      final MongoRoleManager manager,
      final Consumer c,
      final Function onFailure,
      final ArrayList items
  )
  {
    operation = manager;
    
    resultConsumer = c;
    this.onFailure = onFailure;
    this.items = items;
  }
  
  @Override
  public void run()
  {
    if (this.hasFailed())
      resultConsumer.accept(this.getFailure());
    else
      this.onFailure.apply(items);
  }
}
