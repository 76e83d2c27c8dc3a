package t3.utils.mongoauth;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import t3.utils.mongoauth.model.DbRole;
import t3.utils.mongo.ops.AbstractTask;

/**
 * Task that passes a role with the failure to a {@code BiConsumer},
 * or the role alone to a fallback {@code Consumer}
 */
class RoleConsumerRunner extends AbstractTask
{
  final MongoRoleManager operation;
  
  final BiConsumer pairConsumer;
  final DbRole role;
  final Consumer fallback;
  
  RoleConsumerRunner(
      final MongoRoleManager manager,
      final BiConsumer consumer,
      final DbRole role,
      final Consumer alternative
  )
  {
    operation = manager;
    
    pairConsumer = consumer;
    this.role = role;
    fallback = alternative;
  }
  
  @Override
  public void run()
  {
    // Either the pair consumer or the fallback runs, never both; the failure goes only to the pair
    // consumer.
    if (hasFailed())
      pairConsumer.accept(role, getFailure());
    else
      fallback.accept(role);
  }
}
