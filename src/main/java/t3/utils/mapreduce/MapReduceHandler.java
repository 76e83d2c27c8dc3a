package t3.utils.mapreduce;

/**
 * A tab whose current query can seed a new map-reduce tab: its filter, sort and limit.
 */
public interface MapReduceHandler {

    String getQueryText();

    String getSortText();

    int getLimit();
}
