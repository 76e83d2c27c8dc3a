/*
 * Names four kinds of index change: info updates, forced info updates, copies and time-series
 * edits.
 */
package t3.eldanex.gui.indexmanager;

public enum IndexEvent {
    INDEX_INFO_CHANGED,
    INDEX_INFO_CHANGED_FORCEFUL,
    INDEX_COPIED,
    TIMESERIES_INDEX_MODIFIED;
}
