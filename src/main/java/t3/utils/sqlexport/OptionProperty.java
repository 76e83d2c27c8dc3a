package t3.utils.sqlexport;

/**
 * The options of a SQL export whose change its listeners are told of.
 */
public enum OptionProperty {
    ExportToServer, TargetConnectionId, TargetDirectoryPath, TargetSqlFormat, PresetId
}
