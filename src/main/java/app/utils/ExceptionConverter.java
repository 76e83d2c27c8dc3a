/*
 * Lets XStream write and read exceptions. marshal writes the class name and message as plain text.
 * It also writes the exception class and stack trace as Base64 Java serialization through
 * TypeUtils and leaves out either one if it cannot be serialized. readException collects the child
 * nodes by name and rebuilds an instance through the class's String constructor. If that fails it
 * builds a plain Exception that carries the class name and message, then restores the stack trace
 * when one is stored.
 */
package app.utils;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.pmw.tinylog.Logger;

/**
 * XStream converter for exceptions.
 */
public class ExceptionConverter implements Converter {

  @Override
  public void marshal(Object object, HierarchicalStreamWriter writer, MarshallingContext context) {
    Exception exception = (Exception) object;
    writer.startNode("className");
    writer.setValue(exception.getClass().getName());
    writer.endNode();
    writer.startNode("message");
    // A null message is written as an empty string.
    writer.setValue(exception.getMessage() != null ? exception.getMessage() : "");
    writer.endNode();
    // A null result means the Class could not be serialized, so the node is left out and reading
    // uses the fallback.
    String classText = TypeUtils.serialize(exception.getClass());
    if (classText != null) {
      writer.startNode("class");
      writer.setValue(classText);
      writer.endNode();
    }
    String stackTraceText = TypeUtils.serialize(exception.getStackTrace());
    if (stackTraceText != null) {
      writer.startNode("stackTrace");
      writer.setValue(stackTraceText);
      writer.endNode();
    }
  }

  public Exception readException(HierarchicalStreamReader reader, UnmarshallingContext context) {
    // Collects each child node's text by name; if a node name repeats, the last value wins.
    Map data = new HashMap();
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      data.put(reader.getNodeName(), reader.getValue());
      reader.moveUp();
    }
    Exception exception = null;

    // try to restore class type
    String message = (String) data.get("message");
    // A missing or unreadable class node gives null, which canConvert rejects, so control goes to
    // the warning and the fallback.
    Class cls = (Class) TypeUtils.deserialize( (String) data.get("class"));
    if (canConvert(cls)) {
      Constructor cons = null;
      try {
        // Only a public constructor taking one String is used; a class without one ends in the
        // generic fallback.
        cons = cls.getConstructor(String.class);
      } catch (NoSuchMethodException e) {
        Logger.warn(e);
      }
      if (cons != null) {
        try {
          // canConvert has ensured the class is an Exception, so the cast holds; a constructor
          // that throws leaves exception null.
          exception = (Exception) cons.newInstance(message);
        } catch (IllegalAccessException | InvocationTargetException | InstantiationException ex) {
          Logger.error(ex);
        }
      }
    } else {
      Logger.warn("not a subclass of {}: {}", Exception.class.getName(),
          cls != null ? cls.getName() : null);
    }

    // fallback - return generic Exception with original class name
    if (exception == null) {
      String className = (String) data.get("className");
      // Example: className java.io.IOException with message disk full gives the message
      // "java.io.IOException: disk full".
      exception = new Exception(String.format("%s: %s", className, message));
    }
    // try to restore stack trace
    StackTraceElement[] stackTraceElements = (StackTraceElement[]) TypeUtils
        .deserialize((String) data.get("stackTrace"));
    if (stackTraceElements != null) {
      // Without a stored trace, the exception keeps the trace from where it was created in this
      // method.
      exception.setStackTrace(stackTraceElements);
    }
    return exception;
  }

  @Override
  public boolean canConvert(Class type) {
    // Rejects null and any Throwable that is not an Exception, such as an Error.
    return type != null
        && Exception.class.isAssignableFrom(type);
  }

  @Override
  public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
    return readException(reader, context);
  }

  /**
   * Java serialization of values to Base64 text; a value that cannot be written or read gives null.
   */
  private static final class TypeUtils {

    /**
     * Returns null when writing fails, for example when the value refers to an object that is not
     * serializable.
     */
    static String serialize(Object value) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
        out.writeObject(value);
      } catch (IOException e) {
        Logger.warn(e, "Could not serialize {}", value);
        return null;
      }
      // Encoding runs after try-with-resources has closed the stream, so all buffered bytes are in
      // the array.
      return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    static Object deserialize(String text) {
      // A null input, which comes from an absent node, gives null without logging.
      if (text == null)
        return null;
      try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)))) {
        // Only what marshal writes is read: an exception class and a stack trace.
        in.setObjectInputFilter(ObjectInputFilter.allowFilter(cls -> Throwable.class.isAssignableFrom(cls)
            || cls == StackTraceElement.class || cls == StackTraceElement[].class, ObjectInputFilter.Status.REJECTED));
        // Malformed Base64 throws IllegalArgumentException and a class rejected by the filter
        // throws InvalidClassException, an IOException; both are caught and give null.
        return in.readObject();
      } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
        Logger.warn(e, "Could not deserialize a value");
        return null;
      }
    }
  }
}
