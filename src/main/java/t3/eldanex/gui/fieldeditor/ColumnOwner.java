package t3.eldanex.gui.fieldeditor;

/**
 * The table of the field editor whose column-name cells a ColumnNameLabelProvider labels.
 */
interface ColumnOwner {
}
