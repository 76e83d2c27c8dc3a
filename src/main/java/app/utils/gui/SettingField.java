package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import app.utils.Setting;

/**
 * A form field bound to a {@link Setting} of the settings object that the supplier returns.
 */
public abstract class SettingField extends FormField {
    protected final Setting setting;
    protected final Supplier ownerSupplier;

    public SettingField(Composite parent, Setting setting, Supplier ownerSupplier) {
        this.setting = setting;
        this.ownerSupplier = ownerSupplier;
        super(parent, setting.getKey());
    }

    /** The setting's current value in the owner. */
    protected Object get() {
        return setting.get(ownerSupplier.get());
    }

    protected void setValue(Object value) {
        setting.set(ownerSupplier.get(), value);
    }
}
