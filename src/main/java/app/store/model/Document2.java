/*
 * Common type for stored documents, giving a status plus static helpers that convert between
 * strings and bytes in UTF-8, so both directions use the same charset.
 */
package app.store.model;

import java.nio.charset.StandardCharsets;

public interface Document2 {
  DocumentStatus getStatus();

  static byte[] encodeUtf8(String input) {
    return input.getBytes(StandardCharsets.UTF_8);
  }

  static String decodeUtf8(byte[] input) {
    return new String(input, StandardCharsets.UTF_8);
  }
}
