/*
 * Callback receiving a scanned collection schema and a flag telling whether it is complete.
 */
package t3.utils.scan;

import app.utils.document.Collection2;

public interface SchemaScanListener
{
public void schemaScanDone(Collection2 result, boolean complete);
}
