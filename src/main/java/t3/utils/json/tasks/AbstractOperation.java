package t3.utils.json.tasks;

import app.utils.docsview.DocsViewException;

/**
 * A background operation of a documents view that writes to the database, and so says whether
 * the view allows writing.
 */
public abstract class AbstractOperation extends t3.utils.mongo.ops.AbstractOperation {

    /** Throws where the view must not be written to. */
    protected abstract void checkWritable() throws DocsViewException;
}
