/*
 * Holds a value as XML text and turns it back into an object only when it is first resolved, then
 * caches that object.
 */
package app.utils;

public class LazyValue {

  Object value = null;
  String raw;

  private LazyValue(String value) {
    this.raw = value;
  }

  public static LazyValue ofValue(Object val) {
    return new LazyValue(XmlSerializer.toXml(val));
  }
  public static LazyValue ofRaw(String raw) {
    return new LazyValue(raw);
  }

  public Object resolve() {
    // A null result is not cached, so text that resolves to null is parsed again on every call.
    if (value == null) {
      value = XmlSerializer.fromXml(raw);
    }
    return value;
  }

  public String getRaw() {
    return raw;
  }
}
