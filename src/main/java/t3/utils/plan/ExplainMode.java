package t3.utils.plan;

/**
 * Verbosity of an explain run: the planner's choice alone, or the plan with runtime statistics.
 */
public enum ExplainMode {
    QUERY_PLANNER("queryPlanner"),
    EXECUTION_STATS("executionStats");

    private final String verbosity;

    ExplainMode(String verbosity) {
        this.verbosity = verbosity;
    }

    /** The verbosity as the server's explain command names it. */
    public String getVerbosity() {
        return verbosity;
    }
}
