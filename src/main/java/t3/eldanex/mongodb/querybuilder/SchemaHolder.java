package t3.eldanex.mongodb.querybuilder;

/**
 * The section of the query builder whose member is being dragged, so that only that section
 * paints its drop lines.
 */
public enum SchemaHolder {
   QUERY_MEMBER,
   PROJECTION_MEMBER,
   SORT_MEMBER
}
