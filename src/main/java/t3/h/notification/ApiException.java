package t3.h.notification;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * A request to the team sharing service was refused; the message is the one the service gave.
 */
public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }

    /**
     * Takes the "message" field of a JSON error body, or the body itself when it has none.
     */
    public static ApiException create(String body) {
        String message = body;
        try {
            JsonElement json = JsonParser.parseString(body);
            if (json.isJsonObject() && json.getAsJsonObject().has("message")) {
                message = json.getAsJsonObject().get("message").getAsString();
            }
        } catch (RuntimeException e) {
            // not a JSON body: its text is the message
        }
        return new ApiException(message);
    }
}
