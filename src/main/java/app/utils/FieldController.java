/*
 * Reads and writes one property of an object through a setter and getter passed in as lambdas, and
 * keeps the property's name and value type with them. set and get apply the functions directly to
 * the target, with no type checks.
 */
package app.utils;

import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * Provides access to an object field without any reflection.
 */
public class FieldController extends FieldDescriptor {

  protected final BiConsumer setter;
  protected final Function getter;
  protected final String fieldName;
  protected final Class fieldType;

  /**
   * cls is the value type, not the owner type; the generic signature ties setter and getter to the
   * same owner O and value V.
   */
  public <O, V> FieldController(Class<V> cls, BiConsumer<O, V> setter, Function<O, V> getter, String fieldName) {
    super(cls, setter, getter, fieldName);
    this.setter = setter;
    this.getter = getter;
    this.fieldName = fieldName;
    this.fieldType = cls;
  }

  public void set(Object target, Object value) {
    // With raw types, a wrong target or value type shows up only when the setter runs.
    setter.accept(target, value);
  }

  public Object get(Object target) {
    return getter.apply(target);
  }

  public String getFieldName() {
    return fieldName;
  }

  public final Class getFieldType() {
    return fieldType;
  }

  @Override
  public String toString() {
    return "FieldController<" + getFieldType() + ">: " + fieldName;
  }
}
