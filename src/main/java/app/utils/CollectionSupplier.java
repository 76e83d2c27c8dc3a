/*
 * Functional interface whose one method returns a raw Collection on demand.
 */
package app.utils;

import java.util.Collection;

@FunctionalInterface
public interface CollectionSupplier {
  Collection collect2();
}
