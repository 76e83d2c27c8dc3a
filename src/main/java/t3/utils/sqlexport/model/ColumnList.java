package t3.utils.sqlexport.model;

import java.util.ArrayList;

/**
 * The columns of a table definition, in the order of the fields they come from.
 */
public class ColumnList extends ArrayList<ColumnDef> {

    private static final long serialVersionUID = 1L;
}
