/*
 * Holds one document's settings: key, label, document node, path, options and read-only and
 * visible flags. The package-private constructor sets them and public getters expose them. The
 * fields are not final, so code in this package can change them later.
 */
package app.utils;

import app.utils.document.DocumentNode;

public class DocumentEntry {

  String key;
  String label;
  DocumentNode document;
  String path;
  boolean readOnly;
  boolean visible;
  Options options;

  /**
   * Argument order differs from field order: options comes before path.
   */
  DocumentEntry(
      String key, String label,
      DocumentNode document,
      Options options,
      String path,
      boolean readOnly,
      boolean visible) {
    this.key = key;
    this.label = label;
    this.document = document;
    this.options = options;
    this.path = path;
    this.readOnly = readOnly;
    this.visible = visible;
  }

  public String getKey() {
    return key;
  }

  public String getLabel() {
    return label;
  }

  public DocumentNode getDocument() {
    return document;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public boolean isVisible() {
    return visible;
  }

  public String getPath() {
    return path;
  }

  public Options getOptions() {
    return options;
  }
}
