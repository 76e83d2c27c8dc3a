/*
 * Unchecked exception carrying a ProfilerMessage; its text becomes the message, and getError
 * returns the constant.
 */
package t3.eldanex.gui.profiler.model;

public class ProfilerException extends IllegalArgumentException {
    private ProfilerMessage error;

    public ProfilerException(ProfilerMessage profilerMessage) {
        super(profilerMessage.getMessage());
        this.error = profilerMessage;
    }

    public ProfilerMessage getError(){ return this.error;}
}
