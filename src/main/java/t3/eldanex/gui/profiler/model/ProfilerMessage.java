/*
 * Enum of the user-facing profiler texts. One-argument constants store only the detail message and
 * leave shortMessage null. Two-argument constants pair a short headline with that detail, and
 * getStyledFullMessage renders the headline in bold. Constants containing %s must be run through
 * String.format by the caller, as connectReplicaMember does for ERROR_CONNECTING_REPLICA_MEMBER.
 */
package t3.eldanex.gui.profiler.model;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;

import t3.utils.widgets.StyleUtils;

public enum  ProfilerMessage {
    SHARDED_NOT_SUPPORTED("Query Profiler isn't supported on sharded clusters."),
    UNSUPPORTED("The MongoDB Database Profiler is not supported for the selected database."),
    NO_PERMISSION_TO_TURN_OFF(
            "No permission.",
            "You don't have the required permissions to switch off the MongoDB Database Profiler. Ask your administrator to set up the permissions."),
    NO_PERMISSION_TO_TURN_ON(
            "No permission.",
            "You don't have the required permissions to switch on the MongoDB Database Profiler. Ask your administrator to set up the permissions."),
    PERMISSION_TO_CONFIGURE_AND_NO_PERMISSION_TO_VIEW(
            "No permission.",
            "You can switch the MongoDB Database Profiler on and off but you don’t have the required permissions to view profiling data. Ask your administrator to set up the permissions."),
    NO_PERMISSION(
            "No permission.",
            "You don't have the required permissions to view profiling data. Ask your administrator to set up your permissions for the MongoDB Database Profiler."),
    OFF("Profiler is OFF. Switch it on to start collecting data about slow queries."),
    UNABLE_TO_SET_PROFILING_STATUS("Unable to set the profiling status."),
    UNABLE_TO_GET_PROFILING_STATUS("Unable to get the profiling status."),
    /**
     * Holds one %s placeholder in the headline; getStyledFullMessage appends it unformatted, so
     * the caller must fill it first.
     */
    ON_READ_AND_WRITE_NO_SLOW_QUERY_MATCHING_WITH_TIMEFRAME("No slow queries for the last %s.", "Try selecting a broader timeframe."),
    /**
     * Expects two values in order: the connection options text, then the failure reason.
     */
    ERROR_CONNECTING_REPLICA_MEMBER("Error connecting to replica member %s : reason %s"),
    QUERY_PROFILER_INFO_MESSAGE(
            "Query Profiler uses the MongoDB Database Profiler to collect data about find and aggregation queries. Use the Profiler switch to start or stop collecting data. \n\n" +
                    "<a href=\"https://knowledge-base.example/articles/mongodb-query-performance/\">Learn more about the Query Profiler in the Knowledge Base article.</a>"
    );

    private String message;
    private String shortMessage;

    /**
     * shortMessage stays null here, which sends getStyledFullMessage down its plain branch.
     */
    ProfilerMessage (String message){
        this.message = message;
    }

    ProfilerMessage (String shortMessage, String message) {
        this.shortMessage = shortMessage;
        this.message = message;
    }

    public String getMessage(){
        return message;
    }

    public String getShortMessage() { return shortMessage; }
    /**
     * Joins headline and detail with one space, e.g. NO_PERMISSION gives "No permission. You don't
     * have the required permissions…".
     */
    public String getFullMessage() { return shortMessage + " " + message; }

    public StyledString getStyledFullMessage(){
        StyledString styledString = new StyledString();
        if (null != shortMessage) {
            styledString
                    .append(shortMessage).append(" ")
                    .append(message);
            // The bold range starts at 0 and spans only the headline. "No permission." is 14
            // characters, so characters 0 to 13 are bold while the space and detail stay plain.
            StyleRange boldStyle = new StyleRange();
            boldStyle.start = 0;
            boldStyle.length = shortMessage.length();
            boldStyle.fontStyle = SWT.BOLD;
            StyleUtils.applyStyle(styledString, boldStyle);
        } else {
            // Constants without a headline are appended as plain text with no style range.
            styledString.append(message);
        }

        return styledString;
    }
}
