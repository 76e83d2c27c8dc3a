package t3.utils.sqlexport;

/**
 * The settings of a SQL export task whose change its listeners are told of.
 */
public enum TaskProperty {
    TargetDatabase, TargetFilePath
}
