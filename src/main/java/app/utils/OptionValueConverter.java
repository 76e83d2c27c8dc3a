package app.utils;

import java.util.Map;
import java.util.function.Supplier;

/**
 * XStream converter for OptionValue, writing the key as "option" and the value as "argument".
 */
public class OptionValueConverter extends SupplierRegistry {

    public OptionValueConverter() {
        super(OptionValue.class);
    }

    @Override
    protected void registerFactories(Map factories) {
        factories.put(OptionArgumentConverter.DEFAULT_PRIORITY, (Supplier<ViewSupplier>) OptionArgumentConverter::new);
    }
}
