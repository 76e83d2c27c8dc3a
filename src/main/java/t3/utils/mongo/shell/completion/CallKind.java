package t3.utils.mongo.shell.completion;

/**
 * How the caret's enclosing call site is written: as a function call, as in db.c.find(|), or as
 * an index access, as in db[|].
 */
public enum CallKind {
    FunctionCall,
    IndexAccess
}
