/*
 * Reports the outcome for a list of items. When a failure was recorded, pairConsumer receives the
 * items together with the failure; otherwise fallback receives the items alone. The list is passed
 * as given, so it holds whatever was added to it before run().
 */
package t3.utils.mongoauth;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import t3.utils.mongo.ops.AbstractTask;

/**
 * Task to run a final callback for two arguments
 */
class ValueCallbackRunner extends AbstractTask
{
  final MongoRoleManager operation;
  
  final BiConsumer pairConsumer;
  final List items;
  final Consumer fallback;
  
  ValueCallbackRunner(
      final MongoRoleManager manager,
      final BiConsumer consumer,
      final List items,
      final Consumer alternative
  )
  {
    operation = manager;
    
    pairConsumer = consumer;
    this.items = items;
    fallback = alternative;
  }
  
  @Override
  public void run()
  {
    if (hasFailed())
      pairConsumer.accept(items, getFailure());
    else
      fallback.accept(items);
  }
}
