/*
 * Supplier registry for DocsTableViewState that maps StateFactory.VERSION to a StateFactory
 * constructor, so states of that format version are built by StateFactory.
 */
package app.utils.docsview;

import java.util.Map;
import java.util.function.Supplier;

import app.utils.SupplierRegistry;
import app.utils.ViewSupplier;

class DocsStateRegistry extends SupplierRegistry {

  protected DocsStateRegistry() {
    super(DocsTableViewState.class);
  }

  @Override
  protected void registerFactories(Map factories) {
    // Registers a single factory, under its format version.
    factories.put(
      StateFactory.VERSION,
      (Supplier<ViewSupplier>) StateFactory::new
    );
  }

}
