/*
 * Callback that receives a batch of items, each mapped to its change kind.
 */
package t3.h.cache;

import java.util.Map;

@FunctionalInterface
public interface CacheUpdateListener {

  void cacheItemsUpdated(Map items);
}
