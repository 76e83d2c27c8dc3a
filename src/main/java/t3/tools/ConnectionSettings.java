package t3.tools;

import java.util.Collection;
import java.util.Set;

/**
 * What a MongoDB tool can do for one connection: the command-line flags that its executable
 * accepts, so that options it lacks are offered disabled.
 */
public class ConnectionSettings {

    private final Set<String> supportedFlags;

    public ConnectionSettings(Collection<String> supportedFlags) {
        this.supportedFlags = Set.copyOf(supportedFlags);
    }

    /** Whether the tool accepts the flag, given with its dashes, for example "--gzip". */
    public boolean supportsOption(String flag) {
        return supportedFlags.contains(flag);
    }
}
