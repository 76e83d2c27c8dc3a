/*
 * Builds the user-facing error texts shown when the saved connection for one side of an import
 * cannot be found or opened. Each method inserts the given side name; for example,
 * failedToFindMessage("target") gives "Failed to find target connection".
 */
package t3.utils.export.importer;

public class ConnectionMessages {

    public static String failedToFindMessage(String sink) {
        return "Failed to find " + sink + " connection";
    }

    /**
     * Two-line text: the "\n" separates the cause from the note that functionality stays limited
     * until a working connection is provided.
     */
    public static String missingConnectionMessage(String sink) {
        StringBuilder sb = new StringBuilder();
        sb.append("The ");
        sb.append(sink);
        sb.append(" connection that was used when configuring this import is no longer saved in the connection manager.");
        sb.append("\nThe functionality will be limited until you provide a working ");
        sb.append(sink);
        sb.append(" connection.");
        return sb.toString();
    }

    public static String failedToOpenMessage(String sink) {
        return "Failed to open " + sink + " connection";
    }

    /**
     * Same layout as missingConnectionMessage, with a different cause sentence before the newline.
     */
    public static String unreachableConnectionMessage(String sink) {
        StringBuilder sb = new StringBuilder();
        sb.append("The ");
        sb.append(sink);
        sb.append(" connection that was used when configuring this import cannot be reopened.");
        sb.append(" This could be because the server is down or otherwise unreachable, or the connection details are no longer valid.");
        sb.append("\nThe functionality will be limited until you provide a working ");
        sb.append(sink);
        sb.append(" connection.");
        return sb.toString();
    }
}
