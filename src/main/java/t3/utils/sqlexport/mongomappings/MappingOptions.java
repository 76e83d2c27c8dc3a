package t3.utils.sqlexport.mongomappings;

/**
 * How a new mapping lays out nested data: embedded documents as columns of the parent table or as
 * tables of their own, and arrays as tables of their own or as one text column.
 */
public class MappingOptions {

    private final boolean flattenObjects;
    private final boolean arraysAsTables;

    public MappingOptions(boolean flattenObjects, boolean arraysAsTables) {
        this.flattenObjects = flattenObjects;
        this.arraysAsTables = arraysAsTables;
    }

    public boolean isFlattenObjects() {
        return flattenObjects;
    }

    public boolean isArraysAsTables() {
        return arraysAsTables;
    }
}
