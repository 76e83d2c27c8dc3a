package t3.utils.plan.ui;

/**
 * Where an explain panel is shown; the query profiler shows a message header instead of the
 * toolbar and never asks for a full explain.
 */
public enum PanelMode {
    COLLECTION_TAB_BASE,
    SQL_TAB,
    QUERY_PROFILER
}
