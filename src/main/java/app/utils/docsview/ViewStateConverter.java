/*
 * Registry-based XStream converter for exactly the DocumentViewPath class. toRaw unwraps the path
 * from a ViewStateHolder, and fromRaw wraps a path in a new holder. Its only factory, under
 * DocumentTypeConverter.VERSION_KEY, supplies the DocumentTypeConverter that handles the holder's
 * nodes.
 */
package app.utils.docsview;

import java.util.Map;
import java.util.function.Supplier;

import app.utils.SupplierRegistry;
import app.utils.ViewSupplier;

class ViewStateConverter extends SupplierRegistry {

    protected ViewStateConverter() {
        super(ViewStateHolder.class);
    }

    @Override
    protected void registerFactories(Map factories) {
        factories.put(DocumentTypeConverter.VERSION_KEY, (Supplier<ViewSupplier>) DocumentTypeConverter::new);
    }

    @Override
    protected Object toRaw(Object object) {
        ViewStateHolder wrapped = (ViewStateHolder) object;
        return unwrap(wrapped);
    }

    @Override
    protected Object fromRaw(Object object) {
        return wrap(object);
    }

    protected ViewStateHolder wrap(Object object) {
        return new ViewStateHolder((DocumentViewPath) object);
    }

    protected DocumentViewPath unwrap(ViewStateHolder wrapped) {
        return wrapped.root;
    }

    @Override
    public boolean canConvert(Class type) {
        return DocumentViewPath.class.equals(type);
    }
}
