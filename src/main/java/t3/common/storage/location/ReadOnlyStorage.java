package t3.common.storage.location;

import java.io.IOException;

import t3.common.license.storage.ManualDbListener;
import t3.utils.resolver.PathResolver;

/**
 * A storage location that can only resolve paths; writes and deletes always fail, and lookups
 * always find nothing.
 */
public class ReadOnlyStorage implements ManualDbListener {

  @Override
  public String resolvePath(String keyName) {
    return PathResolver.resolve(keyName);
  }

  @Override
  public void write(String keyName, String value) throws IOException {
    // Callers get an IOException instead of a silent no-op, so they can try another location.
    throw new IOException("Location is not writable");
  }

  @Override
  public void delete(String keyName) throws IOException {
    throw new IOException("Location is not writable");
  }

  @Override
  public java.util.Optional findFile(String keyName) {
    return java.util.Optional.empty();
  }

  @Override
  public String toString() {
    // The class name identifies this location in logs.
    return this.getClass().getName();
  }

}
