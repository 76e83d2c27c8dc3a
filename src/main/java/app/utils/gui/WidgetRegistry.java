/*
 * Maps a value type to a factory that builds the form field widget for that type. The constructor
 * registers one TriFunction per supported type. createWidget looks up the descriptor's type and
 * applies the factory to parent, descriptor and owner supplier.
 */
package app.utils.gui;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import app.utils.FieldDescriptor;
import t3.utils.connman.errors.ConnectOptions;
import app.utils.connman.ConnectionAction;
import t3.utils.enums.HasDescription;
import t3.utils.crypto.passwords.Credentials2;
import app.utils.text.UserStringProvider;

public class WidgetRegistry {

  /**
   * Keyed by Class, with TriFunction values. A LinkedHashMap keeps registration order, and
   * subclasses can add or replace entries since the map is protected.
   */
  protected final Map factories;

  public WidgetRegistry() {
      factories = new LinkedHashMap();
      factories.put(Boolean.class,
              (TriFunction) (parent, field, ownerSupplier) -> new CheckBoxField(parent, field, ownerSupplier));
      factories.put(String.class,
              (TriFunction) (parent, field, ownerSupplier) -> new StringField(parent, field, ownerSupplier));
      factories.put(ConnectOptions.class,
              (TriFunction) (parent, field, ownerSupplier) -> new ConnectOptionsField(parent, field, ownerSupplier));
      // char[] fields go through PasswordField.create, which wraps them as Credentials2.
      // Credentials2 fields use the constructor directly.
      factories.put(char[].class,
              (TriFunction) (parent, field, ownerSupplier) -> PasswordField.create(parent, field, ownerSupplier));
      factories.put(Credentials2.class,
              (TriFunction) (parent, field, ownerSupplier) -> new PasswordField(parent, field, ownerSupplier));
      factories.put(Path.class,
              (TriFunction) (parent, field, ownerSupplier) -> FilePathField.create(parent, field, ownerSupplier));
      factories.put(UserStringProvider.class,
              (TriFunction) (parent, field, ownerSupplier) -> new EnumLabelField(parent, field, ownerSupplier));
      // Matched only when the descriptor's type is this interface itself, because lookup is by
      // exact class.
      factories.put(HasDescription.class,
              (TriFunction) (parent, field, ownerSupplier) -> new EnumDescriptionWidget(parent, field, ownerSupplier));
      factories.put(ConnectionAction.class,
              (TriFunction) (parent, field, ownerSupplier) -> new ConnectionSelectedAction(parent, field, ownerSupplier));


  }


  public FieldWidget createWidget(Composite parent, FieldDescriptor field, Supplier ownerSupplier) {
    // Exact key lookup, so a subclass or an implementing class does not find its supertype's
    // factory.
    TriFunction factory = (TriFunction) factories.get(
        field.getType());
    if (factory != null) {
      return (FieldWidget) factory.apply(parent, field, ownerSupplier);
    }
    // Returns null for unregistered types, so callers must check the result.
    return null;
  }

}
