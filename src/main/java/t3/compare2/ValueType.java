/*
 * Enumeration of value kinds: a key, null, arrays, objects and the various scalar and special
 * types.
 */
package t3.compare2;

public enum ValueType {
  KEY,
  NULL,
  ARRAY,
  OBJECT,
  BINARY_DATA,
  OBJECT_ID,
  STRING,
  SYMBOL,
  DATE,
  BOOLEAN,
  DOUBLE,
  INTEGER,
  LONG,
  UUID,
  REG_EXP,
  CODE_WITH_SCOPE,
  DB_REF,
  MAX_KEY,
  MIN_KEY,
  TIMESTAMP,
  CODE;

}
