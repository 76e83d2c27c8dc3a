package app.utils;

import java.util.Map;

import org.apache.commons.collections.map.HashedMap;

/**
 * take removes the entry, so a drag key can be redeemed only once. Keys never taken remain stored.
 */
public class DragDataRegistry {

  public static String keyPrefix = "qb_";
  /** The key prefix of drags of connection tree items. */
  public static final String TREE_ITEMS = "tree_";
  static Map store = new HashedMap();

  public static Object take(String dragKey) {
    return store.remove(dragKey);
  }
}
